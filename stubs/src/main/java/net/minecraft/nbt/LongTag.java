// Plain stand-in for Minecraft: an NBT long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return Tag.TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
