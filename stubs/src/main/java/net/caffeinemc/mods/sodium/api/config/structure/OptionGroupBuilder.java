// Plain stand-in for Sodium: a titled group of options on a page.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Keeps name and options in call order; hostOptions returns a read-only view.
 */
public final class OptionGroupBuilder {
    private Component name;
    private final List<OptionBuilder<?, ?>> options = new ArrayList<>();

    OptionGroupBuilder() {
    }

    public OptionGroupBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionGroupBuilder addOption(OptionBuilder<?, ?> option) {
        options.add(option);
        return this;
    }

    public Component hostName() {
        return name;
    }

    public List<OptionBuilder<?, ?>> hostOptions() {
        return Collections.unmodifiableList(options);
    }
}
