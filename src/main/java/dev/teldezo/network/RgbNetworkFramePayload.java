/*
 * Sends one controller's frame: the controller position, a sequence number, two flags, each
 * fixture's position and pixel count, and, when enabled, one 24-bit colour per pixel. split cuts
 * the fixture list into chunks under the fixture and pixel caps and hands each to create, which
 * gathers positions, lengths and colours in fixture order. Every chunk from one split call shares
 * the same sequence and flags. encode and decode use one layout, and every path ends in the
 * canonical constructor, whose validate keeps positions, lengths and colours consistent.
 */
package dev.teldezo.network;

import dev.teldezo.block.entity.FixtureBlockEntity;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RgbNetworkFramePayload(
        BlockPos controllerPos,
        long sequence,
        boolean enabled,
        boolean coloredLightingEnabled,
        List<BlockPos> fixturePositions,
        int[] fixtureLengths,
        int[] colors
) implements CustomPacketPayload {
    /**
     * Per-payload caps: decode checks them before allocating, and validate checks them again for
     * payloads built locally.
     */
    private static final int MAX_FIXTURES_PER_PAYLOAD = 8192;
    private static final int MAX_PIXELS_PER_PAYLOAD = 60_000;

    public static final Type<RgbNetworkFramePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("teldezo", "network_frame"));
    public static final StreamCodec<ByteBuf, RgbNetworkFramePayload> STREAM_CODEC = StreamCodec.of(
            RgbNetworkFramePayload::encode,
            RgbNetworkFramePayload::decode);

    /**
     * Cloning keeps the record's arrays apart from the caller's, and validation runs on the
     * copies.
     */
    public RgbNetworkFramePayload {
        fixturePositions = List.copyOf(fixturePositions);
        fixtureLengths = fixtureLengths.clone();
        colors = colors.clone();
        validate(enabled, fixturePositions, fixtureLengths, colors);
    }

    /**
     * Fixtures are packed greedily in list order, and a chunk closes when the next fixture would
     * pass 8192 fixtures or 60,000 pixels. With pixel counts of 40,000, 30,000 and 10,000, the
     * first chunk closes at 40,000 and the other two share a second chunk of 40,000. An empty list
     * gives no payloads.
     */
    public static List<RgbNetworkFramePayload> split(
            BlockPos controllerPos,
            long sequence,
            boolean enabled,
            boolean coloredLightingEnabled,
            List<FixtureBlockEntity> fixtures
    ) {
        List<RgbNetworkFramePayload> payloads = new ArrayList<>();
        List<FixtureBlockEntity> chunkFixtures = new ArrayList<>();
        int pixelCount = 0;
        for (FixtureBlockEntity fixture : fixtures) {
            int length = fixture.logicalPixels();
            // The non-empty test always lets a chunk's first fixture in, whatever its size, but
            // the constructor's validate still rejects a chunk over the pixel cap or one with a
            // non-positive length.
            if (!chunkFixtures.isEmpty()
                    && (chunkFixtures.size() >= MAX_FIXTURES_PER_PAYLOAD
                    || pixelCount + length > MAX_PIXELS_PER_PAYLOAD)) {
                payloads.add(create(controllerPos, sequence, enabled, coloredLightingEnabled,
                        chunkFixtures, pixelCount));
                chunkFixtures = new ArrayList<>();
                pixelCount = 0;
            }
            chunkFixtures.add(fixture);
            pixelCount += length;
        }
        if (!chunkFixtures.isEmpty()) {
            payloads.add(create(controllerPos, sequence, enabled, coloredLightingEnabled,
                    chunkFixtures, pixelCount));
        }
        return payloads;
    }

    /**
     * pixelCount must equal the sum of the fixtures' logicalPixels(), because it sizes the colour
     * array. That array is filled fixture by fixture, so fixture i's colours start right after
     * those of the fixtures before it.
     */
    private static RgbNetworkFramePayload create(
            BlockPos controllerPos,
            long sequence,
            boolean enabled,
            boolean coloredLightingEnabled,
            List<FixtureBlockEntity> fixtures,
            int pixelCount
    ) {
        List<BlockPos> positions = new ArrayList<>(fixtures.size());
        int[] packedLengths = new int[fixtures.size()];
        // A disabled frame still carries every length but no colours, which is what validate
        // requires.
        int[] packedColors = enabled ? new int[pixelCount] : new int[0];
        int colorOffset = 0;
        for (int index = 0; index < fixtures.size(); index++) {
            FixtureBlockEntity fixture = fixtures.get(index);
            positions.add(fixture.getBlockPos().immutable());
            int length = fixture.logicalPixels();
            packedLengths[index] = length;
            if (enabled) {
                for (int pixel = 0; pixel < length; pixel++) {
                    packedColors[colorOffset++] = fixture.packedColor(pixel);
                }
            }
        }
        return new RgbNetworkFramePayload(controllerPos, sequence, enabled,
                coloredLightingEnabled, positions, packedLengths, packedColors);
    }

    private static void encode(ByteBuf buffer, RgbNetworkFramePayload payload) {
        buffer.writeLong(payload.controllerPos.asLong());
        buffer.writeLong(payload.sequence);
        buffer.writeBoolean(payload.enabled);
        buffer.writeBoolean(payload.coloredLightingEnabled);
        // The fixture count leads, then each position is paired with its length, so decode can
        // total the pixels before any colour arrives.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.fixturePositions.size());
        for (int index = 0; index < payload.fixturePositions.size(); index++) {
            buffer.writeLong(payload.fixturePositions.get(index).asLong());
            ByteBufCodecs.VAR_INT.encode(buffer, payload.fixtureLengths[index]);
        }
        // When enabled is false no colours are written, and decode learns this from the flag it
        // has already read.
        if (payload.enabled) {
            for (int color : payload.colors) {
                buffer.writeMedium(color & 0xffffff);
            }
        }
    }

    private static RgbNetworkFramePayload decode(ByteBuf buffer) {
        BlockPos controllerPos = BlockPos.of(buffer.readLong());
        long sequence = buffer.readLong();
        boolean enabled = buffer.readBoolean();
        boolean coloredLightingEnabled = buffer.readBoolean();
        int fixtureCount = ByteBufCodecs.VAR_INT.decode(buffer);
        if (fixtureCount < 0 || fixtureCount > MAX_FIXTURES_PER_PAYLOAD) {
            throw new DecoderException("Invalid TeldeZo fixture count: " + fixtureCount);
        }
        List<BlockPos> positions = new ArrayList<>(fixtureCount);
        int[] lengths = new int[fixtureCount];
        int pixels = 0;
        for (int index = 0; index < fixtureCount; index++) {
            positions.add(BlockPos.of(buffer.readLong()));
            int length = ByteBufCodecs.VAR_INT.decode(buffer);
            // Written as pixels > MAX - length so that the sum cannot overflow an int: with 59,990
            // pixels so far, a length of 20 fails because 59,990 > 59,980.
            if (length <= 0 || pixels > MAX_PIXELS_PER_PAYLOAD - length) {
                throw new DecoderException("Invalid TeldeZo frame length");
            }
            lengths[index] = length;
            pixels += length;
        }
        // The colour count is never sent; it is the total of the lengths, and colours are read
        // only when enabled.
        int[] colors = enabled ? new int[pixels] : new int[0];
        for (int index = 0; index < colors.length; index++) {
            colors[index] = buffer.readUnsignedMedium();
        }
        return new RgbNetworkFramePayload(controllerPos, sequence, enabled,
                coloredLightingEnabled, positions, lengths, colors);
    }

    /**
     * Checks the invariants that encode and decode depend on: one length per position, every
     * length positive, a total of at most 60,000 pixels, and exactly that many colours when
     * enabled or none when disabled.
     */
    private static void validate(
            boolean enabled,
            List<BlockPos> positions,
            int[] lengths,
            int[] colors
    ) {
        if (positions.size() != lengths.length || positions.size() > MAX_FIXTURES_PER_PAYLOAD) {
            throw new IllegalArgumentException("Fixture position and length counts do not match");
        }
        int pixels = 0;
        for (int length : lengths) {
            if (length <= 0 || pixels > MAX_PIXELS_PER_PAYLOAD - length) {
                throw new IllegalArgumentException("Invalid RGB network frame length");
            }
            pixels += length;
        }
        if ((enabled && colors.length != pixels) || (!enabled && colors.length != 0)) {
            throw new IllegalArgumentException("RGB network frame color count does not match its fixtures");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
