// Plain stand-in for Minecraft: looks holders up by key.
package net.minecraft.core;


public interface HolderGetter<T> {
}
