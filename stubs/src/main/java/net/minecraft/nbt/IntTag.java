// Plain stand-in for Minecraft: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return Tag.TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
