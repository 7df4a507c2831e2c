// Plain stand-in for Minecraft: an NBT short.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return Tag.TAG_SHORT; }
    @Override public ShortTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
