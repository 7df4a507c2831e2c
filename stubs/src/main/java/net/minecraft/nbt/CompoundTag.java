// Plain stand-in for Minecraft: an NBT compound (insertion-ordered map) with Optional getters, getXOr defaults
// and codec-based store/read. toString() gives SNBT; TagParser.parseCompoundFully reads it back.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.hostOf(
            tag -> DataResult.success(tag),
            tag -> tag instanceof CompoundTag c ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + tag));

    private final Map<String, Tag> tags;

    public CompoundTag() { this.tags = new LinkedHashMap<>(); }
    CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte getId() { return Tag.TAG_COMPOUND; }
    @Override public CompoundTag copy() { Map<String, Tag> m = new LinkedHashMap<>(); tags.forEach((k, v) -> m.put(k, v.copy())); return new CompoundTag(m); }
    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(Tag.TAG_END);
    }

    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public Set<String> keySet() { return Collections.unmodifiableSet(tags.keySet()); }
    public Set<Map.Entry<String, Tag>> entrySet() { return Collections.unmodifiableMap(tags).entrySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag value) { if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key); return tags.put(key, value); }
    public void remove(String key) { tags.remove(key); }

    public void putInt(String k, int v) { tags.put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { tags.put(k, LongTag.valueOf(v)); }
    public void putFloat(String k, float v) { tags.put(k, FloatTag.valueOf(v)); }
    public void putDouble(String k, double v) { tags.put(k, DoubleTag.valueOf(v)); }
    public void putBoolean(String k, boolean v) { tags.put(k, ByteTag.valueOf(v)); }
    public void putString(String k, String v) { tags.put(k, StringTag.valueOf(v)); }
    public void putIntArray(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    public void putLongArray(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }

    private Optional<Tag> opt(String k) { return Optional.ofNullable(tags.get(k)); }
    public Optional<Integer> getInt(String k) { return opt(k).flatMap(Tag::asInt); }
    public int getIntOr(String k, int d) { return getInt(k).orElse(d); }
    public Optional<Long> getLong(String k) { return opt(k).flatMap(Tag::asLong); }
    public long getLongOr(String k, long d) { return getLong(k).orElse(d); }
    public Optional<Float> getFloat(String k) { return opt(k).flatMap(Tag::asFloat); }
    public float getFloatOr(String k, float d) { return getFloat(k).orElse(d); }
    public Optional<Double> getDouble(String k) { return opt(k).flatMap(Tag::asDouble); }
    public double getDoubleOr(String k, double d) { return getDouble(k).orElse(d); }
    public Optional<Boolean> getBoolean(String k) { return opt(k).flatMap(Tag::asBoolean); }
    public boolean getBooleanOr(String k, boolean d) { return getBoolean(k).orElse(d); }
    public Optional<String> getString(String k) { return opt(k).flatMap(Tag::asString); }
    public String getStringOr(String k, String d) { return getString(k).orElse(d); }
    public Optional<int[]> getIntArray(String k) { return opt(k).flatMap(Tag::asIntArray); }
    public Optional<long[]> getLongArray(String k) { return opt(k).flatMap(Tag::asLongArray); }
    public Optional<CompoundTag> getCompound(String k) { return opt(k).flatMap(Tag::asCompound); }
    public CompoundTag getCompoundOrEmpty(String k) { return getCompound(k).orElseGet(CompoundTag::new); }
    public Optional<ListTag> getList(String k) { return opt(k).flatMap(Tag::asList); }
    public ListTag getListOrEmpty(String k) { return getList(k).orElseGet(ListTag::new); }

    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(t -> tags.put(key, t))
                .ifError(e -> { throw new IllegalStateException("Failed to store " + key + ": " + e.message()); });
    }
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
