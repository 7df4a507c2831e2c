/*
 * Carries a controller position plus an action code and an integer argument as one custom packet.
 * The composite codec derives encoding and decoding from the record's accessors and constructor,
 * in declaration order.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShowCommandPayload(BlockPos controllerPos, int action, int argument)
        implements CustomPacketPayload {
    /**
     * Action codes are plain ints. The codec does not check them, so any varint decodes, including
     * values outside 0 to 4.
     */
    public static final int GO = 0;
    public static final int BACK = 1;
    public static final int RELEASE = 2;
    public static final int JUMP = 3;
    public static final int RESTART = 4;
    public static final Type<ShowCommandPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "show_command"));
    public static final StreamCodec<ByteBuf, ShowCommandPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ShowCommandPayload::controllerPos,
            ByteBufCodecs.VAR_INT, ShowCommandPayload::action,
            ByteBufCodecs.VAR_INT, ShowCommandPayload::argument,
            ShowCommandPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
