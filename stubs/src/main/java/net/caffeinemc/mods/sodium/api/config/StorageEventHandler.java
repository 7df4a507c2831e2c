// Plain stand-in for Sodium: called after option changes were applied, so the owner can save them.
package net.caffeinemc.mods.sodium.api.config;

@FunctionalInterface
public interface StorageEventHandler {
    void afterSave();
}
