// Plain stand-in for Minecraft: registry lookups handed to save/load code (the host keeps one global set).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings("unchecked") Registry<T> r = (Registry<T>) Registry.hostRegistry((ResourceKey) key);
            return Optional.of(r);
        }
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) { return this.<T>lookup(key).orElseThrow(); }
    }
}
