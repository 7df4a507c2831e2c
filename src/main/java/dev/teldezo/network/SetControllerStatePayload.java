/*
 * Carries one controller's full settings, addressed by its block position: colour channels, on and
 * feature flags, effect and easing numbers, tempo, speed and width, plus a rescan request. The
 * codec writes the fields in declaration order, and the decoder reads them back in that same order
 * as constructor arguments, which Java evaluates left to right.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetControllerStatePayload(
        BlockPos pos,
        int red,
        int green,
        int blue,
        boolean enabled,
        int effect,
        int beatsPerMinute,
        boolean debugMode,
        boolean coloredLightingEnabled,
        boolean requestRescan,
        float speed,
        float width,
        int easing
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetControllerStatePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("teldezo", "set_controller_state"));
    /**
     * Fields carry no tags, so adding or reordering one means changing the writer and reader
     * together. Ints travel as VarInts, flags as single booleans, and speed and width as four-byte
     * floats.
     */
    public static final StreamCodec<ByteBuf, SetControllerStatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The position goes first, through BlockPos.STREAM_CODEC rather than as a raw
                // packed long.
                BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.red());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.green());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.blue());
                ByteBufCodecs.BOOL.encode(buffer, payload.enabled());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.effect());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.beatsPerMinute());
                ByteBufCodecs.BOOL.encode(buffer, payload.debugMode());
                ByteBufCodecs.BOOL.encode(buffer, payload.coloredLightingEnabled());
                ByteBufCodecs.BOOL.encode(buffer, payload.requestRescan());
                buffer.writeFloat(payload.speed());
                buffer.writeFloat(payload.width());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.easing());
            },
            buffer -> new SetControllerStatePayload(
                    BlockPos.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    ByteBufCodecs.VAR_INT.decode(buffer)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
