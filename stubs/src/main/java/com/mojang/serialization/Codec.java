// Plain stand-in for DataFixerUpper: a two-way converter between a value and a data tree.
// Codecs work on NBT Tag internally (hostEncode/hostDecode); encodeStart/parse convert through a DynamicOps
// (NbtOps, JsonOps). Host hook: Codec.hostOf(encoder, decoder) builds one from two functions.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.stream.IntStream;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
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
    /**
     * A value that fails to decode falls back to the default, and a value equal to the default is
     * still written, whereas DataFixerUpper's optionalFieldOf reports the decode error and leaves
     * such a value out.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.hostField(name, this, defaultValue, true); }

    private static <N> Codec<N> numeric(Function<N, Tag> enc, Function<NumericTag, N> dec) {
        return hostOf(n -> DataResult.success(enc.apply(n)),
                t -> t instanceof NumericTag n ? DataResult.success(dec.apply(n)) : DataResult.error(() -> "Not a number: " + t));
    }

    Codec<Boolean> BOOL = numeric(ByteTag::valueOf, n -> n.byteValue() != 0);
    Codec<Integer> INT = numeric(IntTag::valueOf, NumericTag::intValue);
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
}
