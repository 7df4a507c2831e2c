// Plain stand-in for Minecraft: the type of one item data component (a named key with an optional codec).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) { this.name = name; this.codec = codec; }
    @Override public String toString() { return name; }
}
