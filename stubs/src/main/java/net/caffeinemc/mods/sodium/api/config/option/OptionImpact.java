// Plain stand-in for Sodium: how much an option costs in performance (shown as a label).
package net.caffeinemc.mods.sodium.api.config.option;

public enum OptionImpact {
    MEDIUM,
    HIGH
}
