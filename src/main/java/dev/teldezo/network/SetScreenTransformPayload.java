/*
 * Serializes a block position, an integer rotation and two flip flags as one custom packet.
 * STREAM_CODEC wraps private encode and decode methods that must agree on field order.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetScreenTransformPayload(BlockPos pos, int rotation, boolean flipHorizontal, boolean flipVertical) implements CustomPacketPayload {
    public static final Type<SetScreenTransformPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("teldezo", "set_screen_transform"));
    public static final StreamCodec<ByteBuf, SetScreenTransformPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> encode(buf, payload), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The two booleans look identical on the wire, so the first one read counts as horizontal only
     * because encode writes flipHorizontal first. Swapping either side silently exchanges the two
     * flips.
     */
    private static SetScreenTransformPayload decode(ByteBuf buf) {
        return new SetScreenTransformPayload(BlockPos.STREAM_CODEC.decode(buf), ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.BOOL.decode(buf));
    }
    private static void encode(ByteBuf buf, SetScreenTransformPayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos()); ByteBufCodecs.VAR_INT.encode(buf, payload.rotation());
        ByteBufCodecs.BOOL.encode(buf, payload.flipHorizontal()); ByteBufCodecs.BOOL.encode(buf, payload.flipVertical());
    }
}
