// Plain stand-in for Minecraft: what loadAdditional reads a block entity's (or other object's) data from.
// Host hook: ValueInput.hostRoot(tag) gives a TagValueInput reading that CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    static TagValueInput hostRoot(CompoundTag tag) { return new TagValueInput(tag); }

    <T> Optional<T> read(String key, Codec<T> codec);
    boolean getBooleanOr(String key, boolean def);
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int def);
    Optional<Long> getLong(String key);
    long getLongOr(String key, long def);
    double getDoubleOr(String key, double def);
    String getStringOr(String key, String def);
    Optional<int[]> getIntArray(String key);
}
