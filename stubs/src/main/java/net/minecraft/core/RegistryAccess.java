// Plain stand-in for Minecraft: access to every registry; the host has one global set (Registry.hostRegistry).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
