/*
 * Carries a controller's position with its enabled, tempo, debug and colored-lighting settings and
 * a rescan request, as one custom network payload identified by teldezo:controller_settings.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ControllerSettingsPayload(
        BlockPos controllerPos,
        boolean enabled,
        int beatsPerMinute,
        boolean debugMode,
        boolean coloredLightingEnabled,
        boolean requestRescan) implements CustomPacketPayload {
    public static final Type<ControllerSettingsPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "controller_settings"));
    /**
     * Encodes and decodes the fields in this one order, with the tempo as a VarInt and each flag
     * as a boolean, then rebuilds the record through its canonical constructor; changing the order
     * changes the wire format for both ends.
     */
    public static final StreamCodec<ByteBuf, ControllerSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ControllerSettingsPayload::controllerPos,
            ByteBufCodecs.BOOL,
            ControllerSettingsPayload::enabled,
            ByteBufCodecs.VAR_INT,
            ControllerSettingsPayload::beatsPerMinute,
            ByteBufCodecs.BOOL,
            ControllerSettingsPayload::debugMode,
            ByteBufCodecs.BOOL,
            ControllerSettingsPayload::coloredLightingEnabled,
            ByteBufCodecs.BOOL,
            ControllerSettingsPayload::requestRescan,
            ControllerSettingsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
