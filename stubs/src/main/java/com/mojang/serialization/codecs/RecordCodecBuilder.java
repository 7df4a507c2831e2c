// Plain stand-in for DataFixerUpper: builds a record codec from fields (codec.fieldOf(name).forGetter(getter)),
// grouped with instance.group(...) and finished with .apply(instance, Constructor::new).
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    private RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) { this.codec = codec; this.getter = getter; }

    public static <O, F> RecordCodecBuilder<O, F> hostField(MapCodec<F> codec, Function<O, F> getter) { return new RecordCodecBuilder<>(codec, getter); }
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(codec, getter); }
    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return new RecordCodecBuilder<>(MapCodec.unit(value), o -> value); }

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
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(app.factory.apply(values));
            }
        };
    }
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<O>> builder) { return mapCodec(builder).codec(); }

    private DataResult<CompoundTag> encodeInto(O value, CompoundTag map) { return codec.hostEncode(getter.apply(value), map); }

    /** A finished group: its fields and how to build the record from their decoded values. */
    public static final class App<O> {
        final List<RecordCodecBuilder<O, ?>> fields;
        final Function<Object[], O> factory;
        App(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> factory) { this.fields = fields; this.factory = factory; }
    }

    public static final class Instance<O> {
        public <F> RecordCodecBuilder<O, F> point(F value) { return RecordCodecBuilder.point(value); }
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) { return new P1<>(f1); }
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) { return new P2<>(f1, f2); }
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) { return new P3<>(f1, f2, f3); }
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) { return new P4<>(f1, f2, f3, f4); }
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) { return new P5<>(f1, f2, f3, f4, f5); }
        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) { return new P6<>(f1, f2, f3, f4, f5, f6); }
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) { return new P7<>(f1, f2, f3, f4, f5, f6, f7); }
        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) { return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8); }
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> f1;
        P1(RecordCodecBuilder<O, T1> f1) { this.f1 = f1; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function<T1, O> factory) {
            return new App<>(List.of(f1), v -> factory.apply((T1) v[0]));
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) { this.f1 = f1; this.f2 = f2; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, BiFunction<T1, T2, O> factory) {
            return new App<>(List.of(f1, f2), v -> factory.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) { this.f1 = f1; this.f2 = f2; this.f3 = f3; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> factory) {
            return new App<>(List.of(f1, f2, f3), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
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

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        P5(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) { this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; this.f5 = f5; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> factory) {
            return new App<>(List.of(f1, f2, f3, f4, f5), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;
        P6(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) { this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; this.f5 = f5; this.f6 = f6; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> factory) {
            return new App<>(List.of(f1, f2, f3, f4, f5, f6), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;
        private final RecordCodecBuilder<O, T7> f7;
        P7(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) { this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; this.f5 = f5; this.f6 = f6; this.f7 = f7; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> factory) {
            return new App<>(List.of(f1, f2, f3, f4, f5, f6, f7), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;
        private final RecordCodecBuilder<O, T7> f7;
        private final RecordCodecBuilder<O, T8> f8;
        P8(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) { this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; this.f5 = f5; this.f6 = f6; this.f7 = f7; this.f8 = f8; }
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> factory) {
            return new App<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }

    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> { R apply(T1 t1, T2 t2, T3 t3); }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4); }

    @FunctionalInterface
    public interface Function5<T1, T2, T3, T4, T5, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5); }

    @FunctionalInterface
    public interface Function6<T1, T2, T3, T4, T5, T6, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6); }

    @FunctionalInterface
    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7); }

    @FunctionalInterface
    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8); }
}
