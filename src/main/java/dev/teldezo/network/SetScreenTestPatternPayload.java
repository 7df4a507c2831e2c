/*
 * Packs a block position and an integer pattern number into one custom packet. STREAM_CODEC
 * delegates to private encode and decode helpers that handle the two fields in the same order.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetScreenTestPatternPayload(BlockPos pos, int pattern) implements CustomPacketPayload {
    public static final Type<SetScreenTestPatternPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("teldezo", "set_screen_test_pattern"));
    public static final StreamCodec<ByteBuf, SetScreenTestPatternPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> encode(buf, payload), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Position first, then the pattern as a varint, mirroring encode. A negative pattern still
     * round-trips but takes five bytes as a varint.
     */
    private static SetScreenTestPatternPayload decode(ByteBuf buf) {
        return new SetScreenTestPatternPayload(BlockPos.STREAM_CODEC.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
    }
    private static void encode(ByteBuf buf, SetScreenTestPatternPayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos()); ByteBufCodecs.VAR_INT.encode(buf, payload.pattern());
    }
}
