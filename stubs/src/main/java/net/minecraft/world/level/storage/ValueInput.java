// Plain stand-in for Minecraft: what loadAdditional reads a block entity's (or other object's) data from.
// Host hook: ValueInput.hostRoot(tag) gives a TagValueInput reading that CompoundTag (TagValueInput.hostTag() returns it).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    static TagValueInput hostRoot(CompoundTag tag) { return new TagValueInput(tag); }

    <T> Optional<T> read(String key, Codec<T> codec);
    <T> Optional<T> read(MapCodec<T> codec);
    Optional<ValueInput> child(String key);
    ValueInput childOrEmpty(String key);
    Optional<ValueInputList> childrenList(String key);
    ValueInputList childrenListOrEmpty(String key);
    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);
    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);
    boolean getBooleanOr(String key, boolean def);
    byte getByteOr(String key, byte def);
    short getShortOr(String key, short def);
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int def);
    Optional<Long> getLong(String key);
    long getLongOr(String key, long def);
    float getFloatOr(String key, float def);
    double getDoubleOr(String key, double def);
    Optional<String> getString(String key);
    String getStringOr(String key, String def);
    Optional<int[]> getIntArray(String key);
    HolderLookup.Provider lookup();

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();
        default Stream<ValueInput> stream() { return StreamSupport.stream(spliterator(), false); }
    }

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();
        default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    }
}
