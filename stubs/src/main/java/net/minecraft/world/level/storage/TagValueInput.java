// Plain stand-in for Minecraft: a ValueInput reading a CompoundTag (numeric getters convert between number types).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    TagValueInput(CompoundTag input) { this.input = input; }

    /**
     * Decodes with no registry context or problem reporter, unlike Minecraft's TagValueInput,
     * which is built with both.
     */
    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return input.read(key, codec); }
    @Override public boolean getBooleanOr(String key, boolean def) { return input.getBooleanOr(key, def); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int def) { return input.getIntOr(key, def); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public long getLongOr(String key, long def) { return input.getLongOr(key, def); }
    @Override public double getDoubleOr(String key, double def) { return input.getDoubleOr(key, def); }
    @Override public String getStringOr(String key, String def) { return input.getStringOr(key, def); }
    @Override public Optional<int[]> getIntArray(String key) { return input.getIntArray(key); }
}
