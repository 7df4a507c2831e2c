// Plain stand-in for Minecraft: the map-backed Registry (insertion ordered).
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id) && byId.get(id).isBound()) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        Holder.Reference<T> ref = byId.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.create(key, i), null));
        ref.hostBind(value);
        byValue.put(value, id);
        return ref;
    }
    @Override public T get(Identifier id) { Holder.Reference<T> r = byId.get(id); return r == null || !r.isBound() ? null : r.value(); }
    @Override public Identifier getKey(T value) { return byValue.get(value); }
    @Override public Optional<Holder.Reference<T>> getHolder(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    /** A reference that may be bound later (used for holders handed out before registration). */
    public Holder.Reference<T> hostReference(Identifier id) { return byId.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.create(key, i), null)); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byId.values()) if (r.isBound()) out.add(new AbstractMap.SimpleImmutableEntry<>(r.key(), r.value()));
        return out;
    }
    @Override public Set<Identifier> keySet() {
        Set<Identifier> out = new LinkedHashSet<>();
        byId.forEach((id, r) -> { if (r.isBound()) out.add(id); });
        return out;
    }
    @Override public int size() { return byValue.size(); }
    @Override public Iterator<T> iterator() { return byId.values().stream().filter(Holder.Reference::isBound).map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
