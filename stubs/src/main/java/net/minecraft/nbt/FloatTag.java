// Plain stand-in for Minecraft: an NBT float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return Tag.TAG_FLOAT; }
    @Override public FloatTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
