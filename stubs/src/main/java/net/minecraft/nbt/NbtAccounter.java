// Plain stand-in for Minecraft: a read-size budget for NBT (the host does not limit).
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
    public static NbtAccounter create(long max) { return new NbtAccounter(); }
}
