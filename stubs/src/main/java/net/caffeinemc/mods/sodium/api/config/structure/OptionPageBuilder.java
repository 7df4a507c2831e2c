// Plain stand-in for Sodium: a named page of option groups.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Keeps name and groups in call order; hostGroups returns a read-only view.
 */
public final class OptionPageBuilder {
    private Component name;
    private final List<OptionGroupBuilder> groups = new ArrayList<>();

    OptionPageBuilder() {
    }

    public OptionPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) {
        groups.add(group);
        return this;
    }

    public Component hostName() {
        return name;
    }

    public List<OptionGroupBuilder> hostGroups() {
        return Collections.unmodifiableList(groups);
    }
}
