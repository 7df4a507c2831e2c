// Plain stand-in for Sodium: runs the mods' config entry points and lets the runner list and set their options.
package net.caffeinemc.mods.sodium.api.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;

/**
 * {@link #load} builds each class marked @ConfigEntryPointForge that implements ConfigEntryPoint
 * (public no-argument constructor), calls registerConfigEarly then registerConfigLate with a
 * ConfigBuilder for its mod id and keeps the resulting mod entries.
 */
public final class HostSodiumOptions {
    private static final List<ModOptionsBuilder> MODS = new ArrayList<>();

    public static void load(Iterable<Class<?>> classes) {
        for (Class<?> type : classes) {
            ConfigEntryPointForge marker = type.getAnnotation(ConfigEntryPointForge.class);
            if (marker == null) {
                continue;
            }
            if (!ConfigEntryPoint.class.isAssignableFrom(type)) {
                throw new IllegalStateException(type.getName() + " is marked @ConfigEntryPointForge but is no ConfigEntryPoint");
            }
            ConfigEntryPoint entryPoint;
            try {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entryPoint = (ConfigEntryPoint) constructor.newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot build Sodium entry point " + type.getName(), exception);
            }
            ConfigBuilder builder = new ConfigBuilder(marker.value());
            entryPoint.registerConfigEarly(builder);
            entryPoint.registerConfigLate(builder);
            builder.hostValidate();
            MODS.addAll(builder.hostMods());
        }
    }

    public static List<ModOptionsBuilder> mods() {
        return Collections.unmodifiableList(MODS);
    }

    /** Every option on every page, in page and group order. */
    public static List<OptionBuilder<?, ?>> options() {
        List<OptionBuilder<?, ?>> all = new ArrayList<>();
        for (ModOptionsBuilder mod : MODS) {
            for (OptionPageBuilder page : mod.hostPages()) {
                for (OptionGroupBuilder group : page.hostGroups()) {
                    all.addAll(group.hostOptions());
                }
            }
        }
        return all;
    }

    /** By full id (teldezo:colored_light_range) or by path alone (colored_light_range). */
    public static OptionBuilder<?, ?> find(String id) {
        for (OptionBuilder<?, ?> option : options()) {
            String full = option.hostId().toString();
            if (full.equals(id) || full.substring(full.indexOf(':') + 1).equals(id)) {
                return option;
            }
        }
        return null;
    }

    /** Sets an option from text; throws IllegalArgumentException when unknown or refused. */
    public static void set(String id, String value) {
        OptionBuilder<?, ?> option = find(id);
        if (option == null) {
            throw new IllegalArgumentException("Unknown Sodium option " + id);
        }
        option.hostSet(value);
    }
}
