// Plain stand-in for Sodium: a mod's entry point that adds its pages to Sodium's options screen.
package net.caffeinemc.mods.sodium.api.config;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

public interface ConfigEntryPoint {
    default void registerConfigEarly(ConfigBuilder builder) {
    }

    default void registerConfigLate(ConfigBuilder builder) {
    }
}
