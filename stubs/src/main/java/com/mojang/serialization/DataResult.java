// Plain stand-in for DataFixerUpper: a success value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract sealed class DataResult<R> permits DataResult.Success, DataResult.Error {
    public static <R> DataResult<R> success(R value) { return new Success<>(value); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    public abstract Optional<R> result();
    public abstract Optional<Error<R>> error();
    public boolean isError() { return this instanceof Error; }
    public abstract <T> DataResult<T> map(Function<? super R, ? extends T> f);
    public abstract <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f);
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public abstract <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E;
    public DataResult<R> ifSuccess(Consumer<? super R> c) { result().ifPresent(c); return this; }
    public DataResult<R> ifError(Consumer<? super Error<R>> c) { error().ifPresent(c); return this; }

    public static final class Success<R> extends DataResult<R> {
        private final R value;
        Success(R value) { this.value = value; }
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new Success<>(f.apply(value)); }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return f.apply(value); }
        @Override public <E extends Throwable> R getOrThrow(Function<String, E> exception) { return value; }
        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    public static final class Error<R> extends DataResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partial;
        Error(Supplier<String> message, Optional<R> partial) { this.message = message; this.partial = partial; }
        public String message() { return message.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new Error<>(message, partial.map(f)); }
        /**
         * Any partial value is dropped here, whereas DataFixerUpper passes a present partial to
         * the function and joins both error messages.
         */
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return new Error<>(message, Optional.empty()); }
        @Override public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E { throw exception.apply(message()); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
