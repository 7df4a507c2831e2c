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

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.hostOf(a -> self.hostEncode(a, new CompoundTag()).map(c -> (Tag) c),
                t -> t instanceof CompoundTag c ? self.hostDecode(c) : DataResult.error(() -> "Not a map: " + t));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.hostField(this, getter); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(S value, CompoundTag map) { return self.hostEncode(from.apply(value), map); }
            @Override public DataResult<S> hostDecode(CompoundTag map) { return self.hostDecode(map).map(to); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(A v, CompoundTag map) { return DataResult.success(map); }
            @Override public DataResult<A> hostDecode(CompoundTag map) { return DataResult.success(value.get()); }
        };
    }
    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(A v, CompoundTag map) {
                return codec.hostEncode(v).flatMap(t -> t instanceof CompoundTag c ? DataResult.success(map.merge(c)) : DataResult.error(() -> "Not a map: " + t));
            }
            @Override public DataResult<A> hostDecode(CompoundTag map) { return codec.hostDecode(map); }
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
