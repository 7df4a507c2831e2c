// Plain stand-in for Minecraft: an NBT double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
    @Override public byte getId() { return Tag.TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
