// Plain stand-in for Minecraft: where saveAdditional writes a block entity's (or other object's) data.
// Host hook: ValueOutput.hostRoot(tag) gives a TagValueOutput that writes into that CompoundTag;
// TagValueOutput.createWithoutContext() makes one over a fresh tag, read back with buildResult().
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    static TagValueOutput hostRoot(CompoundTag target) { return new TagValueOutput(target); }

    <T> void store(String key, Codec<T> codec, T value);
    void putBoolean(String key, boolean value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putDouble(String key, double value);
    void putString(String key, String value);
    void putIntArray(String key, int[] value);
}
