// Plain stand-in for Minecraft: an NBT list (any element types; written out with one element type as NBT requires).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public final class ListTag extends AbstractList<Tag> implements CollectionTag {
    private final List<Tag> list;

    public ListTag() { this.list = new ArrayList<>(); }
    public ListTag(List<Tag> list) { this.list = new ArrayList<>(list); }

    @Override public byte getId() { return Tag.TAG_LIST; }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag t) { return list.set(i, Objects.requireNonNull(t)); }
    @Override public void add(int i, Tag t) { list.add(i, Objects.requireNonNull(t)); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    @Override public boolean isEmpty() { return list.isEmpty(); }
    @Override public ListTag copy() { List<Tag> c = new ArrayList<>(list.size()); for (Tag t : list) c.add(t.copy()); return new ListTag(c); }
    @Override public Stream<Tag> stream() { return list.stream(); }

    /** Element type as written: the common id, or compound when mixed (mixed elements are wrapped in {"":value}). */
    public byte identifyRawElementType() {
        if (list.isEmpty()) return Tag.TAG_END;
        byte id = list.get(0).getId();
        for (Tag t : list) if (t.getId() != id) return Tag.TAG_COMPOUND;
        return id;
    }
    @Override public void write(DataOutput out) throws IOException {
        byte id = identifyRawElementType();
        out.writeByte(id);
        out.writeInt(list.size());
        for (Tag t : list) {
            if (id == Tag.TAG_COMPOUND && !(t instanceof CompoundTag)) { CompoundTag w = new CompoundTag(); w.put("", t); w.write(out); }
            else t.write(out);
        }
    }

    public Optional<CompoundTag> getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public CompoundTag getCompoundOrEmpty(int i) { return getCompound(i).orElseGet(CompoundTag::new); }
    public Optional<String> getString(int i) { return i >= 0 && i < size() ? get(i).asString() : Optional.empty(); }
    public String getStringOr(int i, String def) { return getString(i).orElse(def); }
    public Optional<int[]> getIntArray(int i) { return i >= 0 && i < size() ? get(i).asIntArray() : Optional.empty(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
