// Plain stand-in for Minecraft: a mod payload identified by its Type.
package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <T extends CustomPacketPayload> Type<T> createType(String path) { return new Type<>(Identifier.withDefaultNamespace(path)); }

    record Type<T extends CustomPacketPayload>(Identifier id) {}

    record TypeAndCodec<B extends ByteBuf, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {}
}
