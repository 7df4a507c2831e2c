// Plain stand-in for Minecraft: a registry as a simple ordered map from Identifier to value.
// Host hook: Registry.hostRegistry(key) gives the one global registry for a registry key (created on first use);
// DeferredRegister and BuiltInRegistries-style holders use it. register(id, value), get(id), getKey(value),
// entrySet() and iteration are the whole API.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    Holder.Reference<T> register(Identifier id, T value);
    Identifier getKey(T value);

    Map<ResourceKey<?>, Registry<?>> HOST_REGISTRIES = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    static <T> Registry<T> hostRegistry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) HOST_REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<? extends Registry<T>>) k));
    }
}
