// Plain stand-in for Minecraft: a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;

    TagValueOutput(CompoundTag output) { this.output = output; }

    /**
     * Encodes with no registry ops or problem reporter, both of which Minecraft's TagValueOutput
     * carries.
     */
    @Override public <T> void store(String key, Codec<T> codec, T value) { output.store(key, codec, value); }
    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }
    @Override public void putIntArray(String key, int[] value) { output.putIntArray(key, value); }
}
