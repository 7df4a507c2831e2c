// Plain stand-in for DataFixerUpper: a codec for some fields of a map (an NBT compound / JSON object).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public abstract class MapCodec<A> {
    /** Writes this value's fields into the map. */
    public abstract DataResult<CompoundTag> hostEncode(A value, CompoundTag map);
    /** Reads this value's fields from the map. */
    public abstract DataResult<A> hostDecode(CompoundTag map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.hostField(this, getter); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(A v, CompoundTag map) { return DataResult.success(map); }
            @Override public DataResult<A> hostDecode(CompoundTag map) { return DataResult.success(value.get()); }
        };
    }

    /** One named field; when optional, a missing (or undecodable) value gives the default. */
    public static <A> MapCodec<A> hostField(String name, Codec<A> codec, A defaultValue, boolean optional) {
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(A v, CompoundTag map) {
                if (v == null) return optional ? DataResult.success(map) : DataResult.error(() -> "Missing value for " + name);
                return codec.hostEncode(v).map(t -> { map.put(name, t); return map; });
            }
            @Override public DataResult<A> hostDecode(CompoundTag map) {
                Tag t = map.get(name);
                if (t == null) return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + map);
                DataResult<A> r = codec.hostDecode(t);
                return optional && r.isError() ? DataResult.success(defaultValue) : r;
            }
            @Override public String toString() { return "Field[" + name + "]"; }
        };
    }
}
