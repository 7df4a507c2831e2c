// Plain stand-in for DataFixerUpper: builds a record codec from fields (codec.fieldOf(name).forGetter(getter)),
// grouped with instance.group(...) and finished with .apply(instance, Constructor::new).
package com.mojang.serialization.codecs;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    private RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) { this.codec = codec; this.getter = getter; }

    public static <O, F> RecordCodecBuilder<O, F> hostField(MapCodec<F> codec, Function<O, F> getter) { return new RecordCodecBuilder<>(codec, getter); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<O>> builder) {
        App<O> app = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override public DataResult<CompoundTag> hostEncode(O value, CompoundTag map) {
                for (RecordCodecBuilder<O, ?> f : app.fields) {
                    DataResult<CompoundTag> r = f.encodeInto(value, map);
                    if (r.isError()) return r;
                }
                return DataResult.success(map);
            }
            @Override public DataResult<O> hostDecode(CompoundTag map) {
                Object[] values = new Object[app.fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = app.fields.get(i).codec.hostDecode(map);
                    // Decoding stops at the first field that fails, whereas DataFixerUpper decodes
                    // every field and joins all their error messages.
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(app.factory.apply(values));
            }
        };
    }

    private DataResult<CompoundTag> encodeInto(O value, CompoundTag map) { return codec.hostEncode(getter.apply(value), map); }

    /** A finished group: its fields and how to build the record from their decoded values. */
    public static final class App<O> {
        final List<RecordCodecBuilder<O, ?>> fields;
        final Function<Object[], O> factory;
        App(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> factory) { this.fields = fields; this.factory = factory; }
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) { return new P4<>(f1, f2, f3, f4); }
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        P4(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) { this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> factory) {
            return new App<>(List.of(f1, f2, f3, f4), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4); }
}
