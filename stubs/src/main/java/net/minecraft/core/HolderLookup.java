// Plain stand-in for Minecraft: registry lookups handed to save/load code (the host keeps one global set).
package net.minecraft.core;


public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
