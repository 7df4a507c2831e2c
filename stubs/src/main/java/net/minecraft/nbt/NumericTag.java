// Plain stand-in for Minecraft: a numeric NBT value.
package net.minecraft.nbt;

import java.util.Optional;

public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number box();
    @Override default Optional<Number> asNumber() { return Optional.of(box()); }
    default byte byteValue() { return box().byteValue(); }
    default int intValue() { return box().intValue(); }
}
