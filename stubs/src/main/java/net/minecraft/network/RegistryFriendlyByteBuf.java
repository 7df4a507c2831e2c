// Plain stand-in for Minecraft: a FriendlyByteBuf that also carries registry access.
// Host hook: new RegistryFriendlyByteBuf(Unpooled.buffer()) makes one over a fresh Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source) { this(source, RegistryAccess.EMPTY); }
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) { super(source); this.registryAccess = registryAccess; }
}
