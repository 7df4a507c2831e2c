// Plain stand-in for DataFixerUpper: a two-way converter between a value and a data tree.
// Codecs work on NBT Tag internally (hostEncode/hostDecode); encodeStart/parse convert through a DynamicOps
// (NbtOps, JsonOps). Host hook: Codec.hostOf(encoder, decoder) builds one from two functions.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    DataResult<Tag> hostEncode(A value);
    DataResult<A> hostDecode(Tag tag);

    static <A> Codec<A> hostOf(Function<? super A, DataResult<Tag>> encoder, Function<Tag, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override public DataResult<Tag> hostEncode(A value) { return encoder.apply(value); }
            @Override public DataResult<A> hostDecode(Tag tag) { return decoder.apply(tag); }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return hostEncode(value).map(ops::fromTag); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        Tag t;
        try { t = ops.toTag(input); } catch (RuntimeException e) { return DataResult.error(e::toString); }
        return hostDecode(t);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return hostOf(s -> hostEncode(from.apply(s)), t -> hostDecode(t).map(to));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return hostOf(s -> hostEncode(from.apply(s)), t -> hostDecode(t).flatMap(a -> to.apply(a).map(x -> (S) x)));
    }
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return hostOf(s -> from.apply(s).flatMap(a -> hostEncode((A) a)), t -> hostDecode(t).flatMap(a -> to.apply(a).map(x -> (S) x)));
    }
    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return hostOf(s -> from.apply(s).flatMap(a -> hostEncode((A) a)), t -> hostDecode(t).map(to));
    }
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return hostOf(list -> {
            ListTag out = new ListTag();
            for (A a : list) {
                DataResult<Tag> r = self.hostEncode(a);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        }, t -> {
            if (!(t instanceof net.minecraft.nbt.CollectionTag c)) return DataResult.error(() -> "Not a list: " + t);
            List<A> out = new ArrayList<>();
            for (Tag e : c) {
                DataResult<A> r = self.hostDecode(e);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        });
    }
    default MapCodec<A> fieldOf(String name) { return MapCodec.hostField(name, this, null, false); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.<A>hostField(name, self, null, true).xmap(Optional::ofNullable, o -> o.orElse(null));
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.hostField(name, this, defaultValue, true); }
    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) { return optionalFieldOf(name, defaultValue); }
    default Codec<A> orElse(A fallback) { return hostOf(this::hostEncode, t -> DataResult.success(hostDecode(t).result().orElse(fallback))); }

    static <A> Codec<A> unit(A value) { return hostOf(a -> DataResult.success(new CompoundTag()), t -> DataResult.success(value)); }
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return hostOf(map -> {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<K, V> e : map.entrySet()) {
                Optional<String> k = keyCodec.hostEncode(e.getKey()).result().flatMap(Tag::asString);
                if (k.isEmpty()) return DataResult.error(() -> "Map key is not a string: " + e.getKey());
                DataResult<Tag> v = valueCodec.hostEncode(e.getValue());
                if (v.isError()) return DataResult.error(() -> v.error().get().message());
                out.put(k.get(), v.getOrThrow());
            }
            return DataResult.success(out);
        }, t -> {
            if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + t);
            Map<K, V> out = new LinkedHashMap<>();
            for (String key : c.keySet()) {
                DataResult<K> k = keyCodec.hostDecode(StringTag.valueOf(key));
                DataResult<V> v = valueCodec.hostDecode(c.get(key));
                if (k.isError() || v.isError()) return DataResult.error(() -> "Bad map entry " + key);
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    private static <N> Codec<N> numeric(Function<N, Tag> enc, Function<NumericTag, N> dec) {
        return hostOf(n -> DataResult.success(enc.apply(n)),
                t -> t instanceof NumericTag n ? DataResult.success(dec.apply(n)) : DataResult.error(() -> "Not a number: " + t));
    }
    static Codec<Integer> intRange(int min, int max) {
        return INT.comapFlatMap(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"), v -> v);
    }

    Codec<Boolean> BOOL = numeric(ByteTag::valueOf, n -> n.byteValue() != 0);
    Codec<Byte> BYTE = numeric(ByteTag::valueOf, NumericTag::byteValue);
    Codec<Short> SHORT = numeric(ShortTag::valueOf, NumericTag::shortValue);
    Codec<Integer> INT = numeric(IntTag::valueOf, NumericTag::intValue);
    Codec<Long> LONG = numeric(LongTag::valueOf, NumericTag::longValue);
    Codec<Float> FLOAT = numeric(FloatTag::valueOf, NumericTag::floatValue);
    Codec<Double> DOUBLE = numeric(DoubleTag::valueOf, NumericTag::doubleValue);
    Codec<String> STRING = hostOf(s -> DataResult.success(StringTag.valueOf(s)),
            t -> t.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + t)));
    Codec<IntStream> INT_STREAM = hostOf(s -> DataResult.success(new IntArrayTag(s.toArray())), t -> {
        if (t instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        if (t instanceof net.minecraft.nbt.CollectionTag c) {
            int[] out = new int[c.size()];
            for (int i = 0; i < out.length; i++) {
                if (!(c.get(i) instanceof NumericTag n)) return DataResult.error(() -> "Not an int stream: " + t);
                out[i] = n.intValue();
            }
            return DataResult.success(IntStream.of(out));
        }
        return DataResult.error(() -> "Not an int stream: " + t);
    });
    Codec<LongStream> LONG_STREAM = hostOf(s -> DataResult.success(new LongArrayTag(s.toArray())), t -> {
        if (t instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsLongArray()));
        if (t instanceof net.minecraft.nbt.CollectionTag c) {
            long[] out = new long[c.size()];
            for (int i = 0; i < out.length; i++) {
                if (!(c.get(i) instanceof NumericTag n)) return DataResult.error(() -> "Not a long stream: " + t);
                out[i] = n.longValue();
            }
            return DataResult.success(LongStream.of(out));
        }
        return DataResult.error(() -> "Not a long stream: " + t);
    });
}
