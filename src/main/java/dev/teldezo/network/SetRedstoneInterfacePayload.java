/*
 * Packs a block position, an integer mode, an inversion flag and a target name into one custom
 * packet. STREAM_CODEC wraps private encode and decode helpers, which write and read the fields
 * one by one in a shared order.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetRedstoneInterfacePayload(BlockPos pos, int mode, boolean inverted, String targetName) implements CustomPacketPayload {
    public static final Type<SetRedstoneInterfacePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("teldezo", "set_redstone_interface"));
    public static final StreamCodec<ByteBuf, SetRedstoneInterfacePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Reads position, varint mode, boolean and UTF-8 string in exactly the order encode writes
     * them. Java evaluates constructor arguments left to right, so reordering either side garbles
     * every field after the change.
     */
    private static SetRedstoneInterfacePayload decode(ByteBuf buf) {
        return new SetRedstoneInterfacePayload(BlockPos.STREAM_CODEC.decode(buf), ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf));
    }

    private static void encode(ByteBuf buf, SetRedstoneInterfacePayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
        ByteBufCodecs.VAR_INT.encode(buf, payload.mode());
        ByteBufCodecs.BOOL.encode(buf, payload.inverted());
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.targetName());
    }
}
