/*
 * Snapshots a controller's show state into one custom packet: revision, program and playback as
 * NBT, layer and cue limits, and a capped fixture list. of() builds it, converting the program and
 * playback through ShowNbt and deriving the limits from tier and mode. encode and decode share a
 * fixed field order, with the fixture list prefixed by its count.
 */
package dev.teldezo.network;

import dev.teldezo.block.SpotlightKind;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.ShowNbt;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShowSyncPayload(BlockPos controllerPos, long revision, CompoundTag program,
                              CompoundTag playback, int maximumLayers, int maximumCues,
                              List<Fixture> fixtures) implements CustomPacketPayload {
    /**
     * Shared cap: of() stops collecting fixtures at this size, and decode refuses any larger
     * count. This bounds what one decode allocates.
     */
    public static final int MAX_FIXTURES = 8_192;
    /**
     * kind holds a SpotlightKind ordinal, or -1 when the fixture has none.
     */
    public record Fixture(BlockPos pos, UUID id, int pixels, int kind) {}

    public static final Type<ShowSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "show_sync"));
    public static final StreamCodec<ByteBuf, ShowSyncPayload> STREAM_CODEC = StreamCodec.of(
            ShowSyncPayload::encode, ShowSyncPayload::decode);

    public static ShowSyncPayload of(ControllerBlockEntity controller) {
        List<Fixture> fixtures = new ArrayList<>();
        for (FixtureBlockEntity fixture : controller.showFixtures()) {
            // Extra fixtures are dropped without error. A controller with 8,200 fixtures therefore
            // sends only the first 8,192 in showFixtures() order.
            if (fixtures.size() >= MAX_FIXTURES) break;
            SpotlightKind kind = fixture.spotlightKind();
            fixtures.add(new Fixture(fixture.getBlockPos().immutable(), fixture.fixtureId(), fixture.logicalPixels(), kind == null ? -1 : kind.ordinal()));
        }
        return new ShowSyncPayload(controller.getBlockPos(), controller.showRevision(),
                ShowNbt.save(controller.showProgram()), ShowNbt.savePlayback(controller.cuePlayback()),
                ControllerBlockEntity.maximumLayers(controller.tier(), controller.mode()),
                ControllerBlockEntity.maximumCues(controller.tier(), controller.mode()), fixtures);
    }

    private static void encode(ByteBuf buf, ShowSyncPayload payload) {
        // Positions are packed into one long with asLong, so decode must unpack them with
        // BlockPos.of rather than BlockPos.STREAM_CODEC.
        buf.writeLong(payload.controllerPos.asLong()); buf.writeLong(payload.revision);
        ByteBufCodecs.COMPOUND_TAG.encode(buf, payload.program);
        ByteBufCodecs.COMPOUND_TAG.encode(buf, payload.playback);
        ByteBufCodecs.VAR_INT.encode(buf, payload.maximumLayers);
        ByteBufCodecs.VAR_INT.encode(buf, payload.maximumCues);
        ByteBufCodecs.VAR_INT.encode(buf, payload.fixtures.size());
        for (Fixture fixture : payload.fixtures) {
            buf.writeLong(fixture.pos.asLong()); UUIDUtil.STREAM_CODEC.encode(buf, fixture.id);
            // kind goes out as a single byte. -1 becomes 0xFF, and readByte sign-extends it back
            // to -1, but an ordinal above 127 would come back negative.
            ByteBufCodecs.VAR_INT.encode(buf, fixture.pixels); buf.writeByte(fixture.kind);
        }
    }

    private static ShowSyncPayload decode(ByteBuf buf) {
        BlockPos pos = BlockPos.of(buf.readLong());
        long revision = buf.readLong();
        CompoundTag program = ByteBufCodecs.COMPOUND_TAG.decode(buf);
        CompoundTag playback = ByteBufCodecs.COMPOUND_TAG.decode(buf);
        int layers = ByteBufCodecs.VAR_INT.decode(buf);
        int cues = ByteBufCodecs.VAR_INT.decode(buf);
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        // Checked before sizing the ArrayList, so a count such as 10,000 throws here instead of
        // reserving a huge list.
        if (count < 0 || count > MAX_FIXTURES)
            throw new DecoderException("Invalid TeldeZo show fixture count");
        List<Fixture> fixtures = new ArrayList<>(count);
        for (int index = 0; index < count; index++) fixtures.add(new Fixture(BlockPos.of(buf.readLong()), UUIDUtil.STREAM_CODEC.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf), buf.readByte()));
        return new ShowSyncPayload(pos, revision, program, playback, layers, cues, fixtures);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
