/*
 * Carries a controller position and a show program as an NBT compound. A composite codec writes
 * the position, then the tag, and rebuilds the record through its constructor.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Only the program travels here. Unlike ShowSyncPayload, there is no revision, playback or fixture
 * data.
 */
public record ShowUpdatePayload(BlockPos controllerPos, CompoundTag program) implements CustomPacketPayload {
    public static final Type<ShowUpdatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "show_update"));
    public static final StreamCodec<ByteBuf, ShowUpdatePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ShowUpdatePayload::controllerPos,
            ByteBufCodecs.COMPOUND_TAG,
            ShowUpdatePayload::program,
            ShowUpdatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
