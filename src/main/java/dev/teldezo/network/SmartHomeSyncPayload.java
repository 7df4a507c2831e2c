/*
 * Builds a size-limited snapshot of one controller's smart-home model and moves it over the
 * network as a custom payload. The factory method `of` reads zones, groups, fixtures and scenes
 * from the controller and flattens each into small records of keys, names, counts and WireState
 * values. `encode` and `decode` write and read those records in one fixed order: controller
 * position, revision, zones with their nested groups, fixtures, then scenes. Zone, group and
 * fixture counts are capped while building, and every list count is checked again while decoding,
 * so the reading side never sizes a list beyond the MAX constants.
 */
package dev.teldezo.network;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.smarthome.SmartGroup;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartScene;
import dev.teldezo.domain.smarthome.SmartZone;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Bounded snapshot of a controller's smart-home zones, fixtures and scenes. */
public record SmartHomeSyncPayload(
        BlockPos controllerPos,
        long revision,
        List<Zone> zones,
        List<Fixture> fixtures,
        List<Scene> scenes
) implements CustomPacketPayload {
    /**
     * Upper bounds on list sizes. `of` stops adding at the zone, group and fixture limits, and
     * `decode` rejects any larger count, so sender and receiver must use the same values.
     */
    public static final int MAX_ZONES = 64;
    public static final int MAX_GROUPS_PER_ZONE = 64;
    public static final int MAX_FIXTURES = 4_096;
    public static final int MAX_SCENES = 64;

    /**
     * Channel id in the teldezo namespace; both sides must register the same id for this codec to
     * handle the payload.
     */
    public static final Type<SmartHomeSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "smart_home_sync"));
    /**
     * Binds the hand-written encode and decode below, which must stay field for field in the same
     * order.
     */
    public static final StreamCodec<ByteBuf, SmartHomeSyncPayload> STREAM_CODEC =
            StreamCodec.of(SmartHomeSyncPayload::encode, SmartHomeSyncPayload::decode);

    /**
     * Copies each list so the payload cannot change after construction; `List.copyOf` also throws
     * on null elements. Only the zone and fixture lists are size-checked here.
     */
    public SmartHomeSyncPayload {
        zones = List.copyOf(zones);
        fixtures = List.copyOf(fixtures);
        scenes = List.copyOf(scenes);
        if (zones.size() > MAX_ZONES) {
            throw new IllegalArgumentException("Too many smart-home zones: " + zones.size());
        }
        if (fixtures.size() > MAX_FIXTURES) {
            throw new IllegalArgumentException("Too many smart-home fixtures: " + fixtures.size());
        }
    }

    /**
     * Summary of one zone: its state as a WireState, fixture and pixel counts instead of id lists,
     * and the groups that resolved from its group keys.
     */
    public record Zone(
            String key,
            String name,
            WireState state,
            int fixtureCount,
            int pixelCount,
            List<Group> groups
    ) {
        /**
         * Copied so a zone cannot be changed through the list it was built from.
         */
        public Zone {
            groups = List.copyOf(groups);
        }
    }

    /**
     * Group summary nested under the zone that lists it; all four ints travel as VarInts.
     */
    public record Group(
            String key,
            String name,
            int priority,
            int fixtureCount,
            int pixelCount,
            WireState state
    ) {}

    /**
     * `zoneKey` is empty when the fixture is in no zone; `nameKey` is the block's description id,
     * which is a translation key rather than display text.
     */
    public record Fixture(
            UUID fixtureId,
            BlockPos pos,
            int pixels,
            String zoneKey,
            String nameKey
    ) {}

    public record Scene(String key, String name, int zoneCount) {}

    /**
     * Walks the model in its own iteration order and keeps the first MAX_ZONES zones and the first
     * MAX_FIXTURES network fixtures; entries past a limit are dropped silently instead of failing.
     * Scenes are copied without a cap.
     */
    public static SmartHomeSyncPayload of(ControllerBlockEntity controller) {
        SmartHomeModel model = controller.smartHome();
        List<Zone> zones = new ArrayList<>();
        for (SmartZone zone : model.zones()) {
            if (zones.size() >= MAX_ZONES) {
                break;
            }
            List<Group> groups = new ArrayList<>();
            for (String groupKey : zone.groupKeys()) {
                SmartGroup group = model.group(groupKey);
                // Group keys with no matching group are skipped, and once 64 groups are kept the
                // rest are ignored, so a zone listing 70 resolvable groups sends 64.
                if (group != null && groups.size() < MAX_GROUPS_PER_ZONE) {
                    groups.add(new Group(group.key(), group.name(), group.priority(),
                            group.fixtureIds().size(), group.pixelIds().size(),
                            WireState.of(group.state())));
                }
            }
            zones.add(new Zone(zone.key(), zone.name(), WireState.of(zone.state()),
                    zone.fixtureIds().size(), zone.pixelIds().size(), groups));
        }
        List<Fixture> fixtures = new ArrayList<>();
        for (FixtureBlockEntity fixture : controller.networkFixtures()) {
            if (fixtures.size() >= MAX_FIXTURES) {
                break;
            }
            // Zone lookup uses the string form of the fixture id; a null result becomes an empty
            // string so the string codec always has a value to write.
            String zoneKey = model.zoneOfFixture(fixture.fixtureId().toString());
            fixtures.add(new Fixture(
                    fixture.fixtureId(),
                    fixture.getBlockPos().immutable(),
                    fixture.logicalPixels(),
                    zoneKey == null ? "" : zoneKey,
                    fixture.getBlockState().getBlock().getDescriptionId()
            ));
        }
        List<Scene> scenes = new ArrayList<>();
        for (SmartScene scene : model.scenes()) {
            scenes.add(new Scene(scene.key(), scene.name(), scene.zoneCount()));
        }
        // `immutable()` returns a fixed position even if the block entity hands back a mutable
        // BlockPos, so later moves of that object cannot alter the snapshot.
        return new SmartHomeSyncPayload(controller.getBlockPos().immutable(),
                controller.smartRevision(), zones, fixtures, scenes);
    }

    /**
     * Positions and the revision go as fixed 8-byte longs, while counts and small ints go as
     * VarInts. Any change to the order or types here must be mirrored in `decode`.
     */
    private static void encode(ByteBuf buffer, SmartHomeSyncPayload payload) {
        buffer.writeLong(payload.controllerPos.asLong());
        buffer.writeLong(payload.revision);
        ByteBufCodecs.VAR_INT.encode(buffer, payload.zones.size());
        for (Zone zone : payload.zones) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, zone.key());
            ByteBufCodecs.STRING_UTF8.encode(buffer, zone.name());
            WireState.encode(buffer, zone.state());
            ByteBufCodecs.VAR_INT.encode(buffer, zone.fixtureCount());
            ByteBufCodecs.VAR_INT.encode(buffer, zone.pixelCount());
            ByteBufCodecs.VAR_INT.encode(buffer, zone.groups().size());
            for (Group group : zone.groups()) {
                ByteBufCodecs.STRING_UTF8.encode(buffer, group.key());
                ByteBufCodecs.STRING_UTF8.encode(buffer, group.name());
                ByteBufCodecs.VAR_INT.encode(buffer, group.priority());
                ByteBufCodecs.VAR_INT.encode(buffer, group.fixtureCount());
                ByteBufCodecs.VAR_INT.encode(buffer, group.pixelCount());
                WireState.encode(buffer, group.state());
            }
        }
        ByteBufCodecs.VAR_INT.encode(buffer, payload.fixtures.size());
        for (Fixture fixture : payload.fixtures) {
            // The UUID is written as its most-significant long, then its least-significant long,
            // matching `new UUID(msb, lsb)` in `decode`.
            buffer.writeLong(fixture.fixtureId().getMostSignificantBits());
            buffer.writeLong(fixture.fixtureId().getLeastSignificantBits());
            buffer.writeLong(fixture.pos().asLong());
            ByteBufCodecs.VAR_INT.encode(buffer, fixture.pixels());
            ByteBufCodecs.STRING_UTF8.encode(buffer, fixture.zoneKey());
            ByteBufCodecs.STRING_UTF8.encode(buffer, fixture.nameKey());
        }
        ByteBufCodecs.VAR_INT.encode(buffer, payload.scenes.size());
        for (Scene scene : payload.scenes) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, scene.key());
            ByteBufCodecs.STRING_UTF8.encode(buffer, scene.name());
            ByteBufCodecs.VAR_INT.encode(buffer, scene.zoneCount());
        }
    }

    /**
     * Reads fields back in the order `encode` wrote them, checking each list count before its list
     * is allocated.
     */
    private static SmartHomeSyncPayload decode(ByteBuf buffer) {
        BlockPos controllerPos = BlockPos.of(buffer.readLong());
        long revision = buffer.readLong();
        // `readCount` runs before the ArrayList is sized, so a corrupt count cannot request a huge
        // initial capacity.
        int zoneCount = readCount(buffer, MAX_ZONES, "zone");
        List<Zone> zones = new ArrayList<>(zoneCount);
        for (int index = 0; index < zoneCount; index++) {
            String key = ByteBufCodecs.STRING_UTF8.decode(buffer);
            String name = ByteBufCodecs.STRING_UTF8.decode(buffer);
            WireState state = WireState.decode(buffer);
            int fixtureCount = ByteBufCodecs.VAR_INT.decode(buffer);
            int pixelCount = ByteBufCodecs.VAR_INT.decode(buffer);
            int groupCount = readCount(buffer, MAX_GROUPS_PER_ZONE, "group");
            List<Group> groups = new ArrayList<>(groupCount);
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                // Java evaluates constructor arguments left to right, which keeps these reads in
                // the encoded order: key, name, priority, fixture count, pixel count, state.
                groups.add(new Group(
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer),
                        WireState.decode(buffer)
                ));
            }
            zones.add(new Zone(key, name, state, fixtureCount, pixelCount, groups));
        }

        int fixtureCount = readCount(buffer, MAX_FIXTURES, "fixture");
        List<Fixture> fixtures = new ArrayList<>(fixtureCount);
        for (int index = 0; index < fixtureCount; index++) {
            // The two `readLong` calls run left to right, most-significant bits first, matching
            // the write order.
            UUID fixtureId = new UUID(buffer.readLong(), buffer.readLong());
            fixtures.add(new Fixture(
                    fixtureId,
                    BlockPos.of(buffer.readLong()),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer)
            ));
        }

        int sceneCount = readCount(buffer, MAX_SCENES, "scene");
        List<Scene> scenes = new ArrayList<>(sceneCount);
        for (int index = 0; index < sceneCount; index++) {
            scenes.add(new Scene(
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
            ));
        }
        // The constructor copies the lists again and repeats the zone and fixture limit checks
        // that `readCount` has already applied.
        return new SmartHomeSyncPayload(controllerPos, revision, zones, fixtures, scenes);
    }

    /**
     * A VarInt can decode to a negative int, so both ends of the range are checked. For example, a
     * zone count of 65 against a limit of 64 throws a DecoderException that names the list.
     */
    private static int readCount(ByteBuf buffer, int limit, String what) {
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        if (count < 0 || count > limit) {
            throw new DecoderException("Invalid TeldeZo smart-home " + what + " count: " + count);
        }
        return count;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
