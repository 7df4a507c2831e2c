// Plain stand-in for Sodium: an on/off option.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.Locale;

import net.minecraft.resources.Identifier;

public final class BooleanOptionBuilder extends OptionBuilder<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(Identifier id) {
        super(id);
    }

    @Override
    public String hostDisplay() {
        return hostValue() ? "On" : "Off";
    }

    @Override
    protected Boolean parse(String text) {
        return switch (text.toLowerCase(Locale.ROOT)) {
            case "on", "true", "yes", "1" -> true;
            case "off", "false", "no", "0" -> false;
            default -> throw new IllegalArgumentException("Expected on or off, got " + text);
        };
    }
}
