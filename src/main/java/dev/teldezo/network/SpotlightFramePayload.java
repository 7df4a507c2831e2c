/*
 * Carries one batch of spotlight updates as parallel lists: block positions and 64-bit packed
 * states, plus an interval in ticks. The constructor keeps the two lists the same length. `encode`
 * writes the interval, the count, then the position and state pairs, and `decode` reads them back
 * after range checks.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Compact batch of spotlight positions and their packed states. */
public record SpotlightFramePayload(List<BlockPos> positions, long[] states, int intervalTicks)
        implements CustomPacketPayload {
    /**
     * Cap on entries per frame; the constructor enforces it when building and `decode` enforces it
     * when reading.
     */
    public static final int MAX_SPOTLIGHTS = 4096;

    public static final Type<SpotlightFramePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "spotlight_frame"));
    public static final StreamCodec<ByteBuf, SpotlightFramePayload> STREAM_CODEC =
            StreamCodec.of(SpotlightFramePayload::encode, SpotlightFramePayload::decode);

    /**
     * Copies the list and clones the array so callers cannot change the payload afterwards. Index
     * i of positions pairs with index i of states, so their sizes must match.
     */
    public SpotlightFramePayload(List<BlockPos> positions, long[] states, int intervalTicks) {
        positions = List.copyOf(positions);
        states = states.clone();
        if (positions.size() != states.length || positions.size() > MAX_SPOTLIGHTS) {
            throw new IllegalArgumentException("Invalid spotlight frame");
        }
        this.positions = positions;
        this.states = states;
        this.intervalTicks = intervalTicks;
    }

    private static void encode(ByteBuf buffer, SpotlightFramePayload payload) {
        ByteBufCodecs.VAR_INT.encode(buffer, payload.intervalTicks);
        ByteBufCodecs.VAR_INT.encode(buffer, payload.positions.size());
        // Looping on `states.length` is correct because the constructor guarantees it equals the
        // number of positions.
        for (int index = 0; index < payload.states.length; index++) {
            buffer.writeLong(payload.positions.get(index).asLong());
            buffer.writeLong(payload.states[index]);
        }
    }

    private static SpotlightFramePayload decode(ByteBuf buffer) {
        int interval = ByteBufCodecs.VAR_INT.decode(buffer);
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // Rejects counts above MAX_SPOTLIGHTS and intervals outside 0 to 200 before allocating
        // anything; for example, an interval of 250 throws.
        if (count < 0 || count > MAX_SPOTLIGHTS || interval < 0 || interval > 200) {
            throw new DecoderException("Invalid TeldeZo spotlight frame");
        }
        List<BlockPos> positions = new ArrayList<>(count);
        long[] states = new long[count];
        // Each entry is a packed position long followed by its state long, the same pairing that
        // `encode` writes.
        for (int index = 0; index < count; index++) {
            positions.add(BlockPos.of(buffer.readLong()));
            states[index] = buffer.readLong();
        }
        return new SpotlightFramePayload(positions, states, interval);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
