// Plain stand-in for Minecraft: a list that refuses nulls, optionally fixed-size with a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    /**
     * withSize is the only factory in this stub; the game also offers create(), of() and
     * createWithCapacity().
     */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E fill) {
        Objects.requireNonNull(fill);
        Object[] a = new Object[size];
        Arrays.fill(a, fill);
        return new NonNullList<>(Arrays.asList((E[]) a), fill);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E v) { return list.set(i, Objects.requireNonNull(v)); }
    @Override public void add(int i, E v) { list.add(i, Objects.requireNonNull(v)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    @Override public void clear() {
        if (defaultValue == null) { super.clear(); return; }
        for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
