// Plain stand-in for Minecraft: the NBT format for codecs (codecs work on Tag directly, so this is the identity).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private NbtOps() {}
    @Override public Tag toTag(Tag value) { return value; }
    @Override public Tag fromTag(Tag tag) { return tag; }
    @Override public String toString() { return "NBT"; }
}
