// Plain stand-in for Minecraft: an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static final StringTag EMPTY = new StringTag("");
    public static StringTag valueOf(String v) { return new StringTag(v); }
    @Override public byte getId() { return Tag.TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public Optional<String> asString() { return Optional.of(value); }
    @Override public String toString() { return SnbtPrinter.print(this); }
}
