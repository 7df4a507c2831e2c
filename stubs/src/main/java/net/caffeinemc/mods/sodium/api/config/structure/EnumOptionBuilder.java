// Plain stand-in for Sodium: an option cycling through the constants of an enum.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E, EnumOptionBuilder<E>> {
    private final Class<E> type;
    private Function<E, Component> names;

    EnumOptionBuilder(Identifier id, Class<E> type) {
        super(id);
        this.type = type;
    }

    public EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> names) {
        this.names = names;
        return this;
    }

    public String hostElementName(E value) {
        return names == null ? value.name() : names.apply(value).getString();
    }

    @Override
    public String hostDisplay() {
        return hostElementName(hostValue());
    }

    /** Accepts the constant name or its shown name, ignoring case. */
    @Override
    protected E parse(String text) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text) || hostElementName(constant).equalsIgnoreCase(text)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown value " + text + " for " + hostId());
    }
}
