// Plain stand-in for Minecraft: NBT lists and arrays.
package net.minecraft.nbt;

public interface CollectionTag extends Tag, Iterable<Tag> {
    int size();
    Tag get(int index);
    default boolean isEmpty() { return size() == 0; }
}
