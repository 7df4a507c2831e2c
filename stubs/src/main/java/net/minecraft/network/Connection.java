// Plain stand-in for Minecraft: the network connection (the host has no real one; passed where the API wants it).
package net.minecraft.network;

public class Connection {
    public static final Connection HOST = new Connection();
}
