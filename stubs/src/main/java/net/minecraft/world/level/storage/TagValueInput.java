// Plain stand-in for Minecraft: a ValueInput reading a CompoundTag (numeric getters convert between number types).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    TagValueInput(CompoundTag input) { this.input = input; }

    public static ValueInput create(Object problemReporter, HolderLookup.Provider lookup, CompoundTag tag) { return new TagValueInput(tag); }

    public CompoundTag hostTag() { return input; }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return input.read(key, codec); }
    @Override public <T> Optional<T> read(MapCodec<T> codec) { return input.read(codec); }
    @Override public Optional<ValueInput> child(String key) { return input.getCompound(key).map(TagValueInput::new); }
    @Override public ValueInput childOrEmpty(String key) { return new TagValueInput(input.getCompoundOrEmpty(key)); }
    @Override public Optional<ValueInputList> childrenList(String key) { return input.getList(key).map(TagValueInput::children); }
    @Override public ValueInputList childrenListOrEmpty(String key) { return children(input.getListOrEmpty(key)); }
    @Override public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) { return input.getList(key).map(l -> typed(l, codec)); }
    @Override public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) { return typed(input.getListOrEmpty(key), codec); }
    @Override public boolean getBooleanOr(String key, boolean def) { return input.getBooleanOr(key, def); }
    @Override public byte getByteOr(String key, byte def) { return input.getByteOr(key, def); }
    @Override public short getShortOr(String key, short def) { return input.getShortOr(key, def); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int def) { return input.getIntOr(key, def); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public long getLongOr(String key, long def) { return input.getLongOr(key, def); }
    @Override public float getFloatOr(String key, float def) { return input.getFloatOr(key, def); }
    @Override public double getDoubleOr(String key, double def) { return input.getDoubleOr(key, def); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String def) { return input.getStringOr(key, def); }
    @Override public Optional<int[]> getIntArray(String key) { return input.getIntArray(key); }
    @Override public HolderLookup.Provider lookup() { return RegistryAccess.EMPTY; }

    private static ValueInputList children(ListTag list) {
        List<ValueInput> out = new ArrayList<>();
        for (Tag t : list) if (t instanceof CompoundTag c) out.add(new TagValueInput(c));
        return new ValueInputList() {
            @Override public boolean isEmpty() { return out.isEmpty(); }
            @Override public Iterator<ValueInput> iterator() { return out.iterator(); }
        };
    }
    private static <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> out = new ArrayList<>();
        for (Tag t : list) codec.parse(NbtOps.INSTANCE, t).result().ifPresent(out::add);
        return new TypedInputList<>() {
            @Override public boolean isEmpty() { return out.isEmpty(); }
            @Override public Iterator<T> iterator() { return out.iterator(); }
        };
    }
}
