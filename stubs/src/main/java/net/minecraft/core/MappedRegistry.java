// Plain stand-in for Minecraft: the map-backed Registry (insertion ordered).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id) && byId.get(id).isBound()) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        Holder.Reference<T> ref = byId.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.create(key, i), null));
        ref.hostBind(value);
        // A value already registered under another id is remapped to the new id here; the game's
        // registry refuses duplicate values.
        byValue.put(value, id);
        return ref;
    }
    @Override public Identifier getKey(T value) { return byValue.get(value); }
    @Override public Iterator<T> iterator() { return byId.values().stream().filter(Holder.Reference::isBound).map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
