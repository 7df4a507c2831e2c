/*
 * Carries one zone edit for the block at pos: action picks one of five edits, and the other fields
 * hold that edit's arguments. The factory methods fill each field an action doesn't use with an
 * empty string, 0 or WireState.INHERIT, so every field can always be written. STREAM_CODEC writes
 * and reads all six fields in one fixed order.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ZoneCommandPayload(BlockPos pos, int action, String zoneKey, String name,
                                 int targetIndex, WireState state)
        implements CustomPacketPayload {
    /**
     * Action codes are sent as VarInts and run from 0 to MAX_ACTION with no gaps.
     */
    public static final int CREATE = 0;
    public static final int DELETE = 1;
    public static final int RENAME = 2;
    public static final int SET_STATE = 3;
    public static final int REORDER = 4;
    public static final int MAX_ACTION = REORDER;

    public static final Type<ZoneCommandPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "zone_command"));
    /**
     * The encoder's field order must match the decoder's exactly, since nothing in the stream
     * labels the fields; swapping the two string writes would silently exchange key and name.
     */
    public static final StreamCodec<ByteBuf, ZoneCommandPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.action());
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.zoneKey());
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.name());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.targetIndex());
                WireState.encode(buffer, payload.state());
            },
            buffer -> new ZoneCommandPayload(
                    BlockPos.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    WireState.decode(buffer)));

    public static ZoneCommandPayload create(BlockPos pos, String name) {
        // Carries no zone key, only the name.
        return new ZoneCommandPayload(pos, CREATE, "", name, 0, WireState.INHERIT);
    }

    public static ZoneCommandPayload delete(BlockPos pos, String zoneKey) {
        return new ZoneCommandPayload(pos, DELETE, zoneKey, "", 0, WireState.INHERIT);
    }

    public static ZoneCommandPayload rename(BlockPos pos, String zoneKey, String name) {
        return new ZoneCommandPayload(pos, RENAME, zoneKey, name, 0, WireState.INHERIT);
    }

    public static ZoneCommandPayload setState(BlockPos pos, String zoneKey, WireState state) {
        return new ZoneCommandPayload(pos, SET_STATE, zoneKey, "", 0, state);
    }

    /**
     * targetIndex is used only here, and every other factory sends 0.
     */
    public static ZoneCommandPayload reorder(BlockPos pos, String zoneKey, int targetIndex) {
        return new ZoneCommandPayload(pos, REORDER, zoneKey, "", targetIndex, WireState.INHERIT);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
