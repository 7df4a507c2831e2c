// Plain stand-in for Minecraft: receives packets.
package net.minecraft.network;

public interface PacketListener {
}
