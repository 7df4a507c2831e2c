// Plain stand-in for Minecraft: an encoder written as an instance method of the value (value, buffer).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
