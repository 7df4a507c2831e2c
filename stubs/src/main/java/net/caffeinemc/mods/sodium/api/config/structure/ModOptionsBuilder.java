// Plain stand-in for Sodium: one mod's entry in Sodium's options screen, holding its pages.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ModOptionsBuilder {
    private final String modId;
    private Component name;
    private final List<OptionPageBuilder> pages = new ArrayList<>();

    ModOptionsBuilder(String modId) {
        this.modId = modId;
    }

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }

    public String hostModId() {
        return modId;
    }

    public Component hostName() {
        return name;
    }

    public List<OptionPageBuilder> hostPages() {
        return Collections.unmodifiableList(pages);
    }
}
