// Plain stand-in for Minecraft: a registry as a simple ordered map from Identifier to value.
// Host hook: Registry.hostRegistry(key) gives the one global registry for a registry key (created on first use);
// DeferredRegister and BuiltInRegistries-style holders use it. register(id, value), get(id), getKey(value),
// entrySet() and iteration are the whole API.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    Holder.Reference<T> register(Identifier id, T value);
    T get(Identifier id);
    Identifier getKey(T value);
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Set<Identifier> keySet();
    int size();

    default T getValue(Identifier id) { return get(id); }
    default T getValue(ResourceKey<T> key) { return get(key.identifier()); }
    default Optional<T> getOptional(Identifier id) { return Optional.ofNullable(get(id)); }
    default boolean containsKey(Identifier id) { return get(id) != null; }
    default Optional<ResourceKey<T>> getResourceKey(T value) { Identifier id = getKey(value); return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id)); }
    Optional<Holder.Reference<T>> getHolder(Identifier id);
    default Holder<T> wrapAsHolder(T value) { Identifier id = getKey(value); return id == null ? Holder.direct(value) : getHolder(id).orElseThrow(); }
    @Override default Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key.identifier()); }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            T v = get(id);
            return v == null ? DataResult.error(() -> "Unknown registry key in " + key() + ": " + id) : DataResult.success(v);
        }, this::getKey);
    }

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        @SuppressWarnings("unchecked") Registry<Object> r = (Registry<Object>) registry;
        r.register(id, value);
        return value;
    }
    static <T> T register(Registry<? super T> registry, ResourceKey<?> key, T value) { return register(registry, key.identifier(), value); }

    Map<ResourceKey<?>, Registry<?>> HOST_REGISTRIES = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    static <T> Registry<T> hostRegistry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) HOST_REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<? extends Registry<T>>) k));
    }
}
