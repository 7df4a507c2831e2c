// Plain stand-in for NeoForge: a named registry entry whose value is bound when its registry's RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private final Identifier id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        this.key = ResourceKey.create(registryKey, id);
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(registryKey, id);
    }

    public Identifier getId() {
        return id;
    }

    /** The registered value; fails like the real loader when asked before registration. */
    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return value;
    }

    /**
     * Values bind only through this call, while a NeoForge holder looks its value up in the
     * registry by its key.
     */
    void hostBind(T bound) {
        if (value != null) {
            throw new IllegalStateException("Registry entry " + id + " registered twice");
        }
        value = Objects.requireNonNull(bound, () -> "Supplier for " + id + " returned null");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> holder && holder.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
