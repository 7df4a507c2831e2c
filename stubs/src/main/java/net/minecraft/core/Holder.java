// Plain stand-in for Minecraft: a reference to a (registered or direct) value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();
    default boolean isBound() { return true; }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        /**
         * Unlike the game's Reference, this one tracks no owner, type or tags.
         */
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        @Override public boolean isBound() { return value != null; }
        public void hostBind(T v) { this.value = v; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
