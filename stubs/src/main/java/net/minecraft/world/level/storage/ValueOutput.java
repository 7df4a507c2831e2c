// Plain stand-in for Minecraft: where saveAdditional writes a block entity's (or other object's) data.
// Host hook: ValueOutput.hostRoot(tag) gives a TagValueOutput that writes into that CompoundTag;
// TagValueOutput.createWithoutContext() makes one over a fresh tag, read back with buildResult().
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    static TagValueOutput hostRoot(CompoundTag target) { return new TagValueOutput(target); }

    <T> void store(String key, Codec<T> codec, T value);
    <T> void storeNullable(String key, Codec<T> codec, T value);
    <T> void store(MapCodec<T> codec, T value);
    void putBoolean(String key, boolean value);
    void putByte(String key, byte value);
    void putShort(String key, short value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putString(String key, String value);
    void putIntArray(String key, int[] value);
    ValueOutput child(String key);
    ValueOutputList childrenList(String key);
    <T> TypedOutputList<T> list(String key, Codec<T> codec);
    void discard(String key);
    boolean isEmpty();

    interface ValueOutputList {
        ValueOutput addChild();
        void discardLast();
        boolean isEmpty();
    }

    interface TypedOutputList<T> {
        void add(T value);
        boolean isEmpty();
    }
}
