/*
 * Encodes each smart-fixture authoring edit as one record holding the union of all fields any
 * action reads. The action code selects which fields matter. Static builders fill the relevant
 * fields and give the rest neutral defaults: empty strings, zero, a placeholder UUID and
 * WireState.INHERIT. encode and decode handle all seven fields in a fixed order, handing the state
 * to WireState's own wire methods.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A smart-fixture edit. One action-tagged packet covers all of these
 * authoring writes.
 *
 * <p>Actions and the fields each one reads:
 * <ul>
 *   <li>{@link #GROUP_CREATE} — {@code targetKey} = zone key, {@code name},
 *   {@code intArg} = initial priority.</li>
 *   <li>{@link #GROUP_DELETE} — {@code targetKey} = group key.</li>
 *   <li>{@link #GROUP_PRIORITY} — {@code targetKey}, {@code intArg}.</li>
 *   <li>{@link #GROUP_STATE} — {@code targetKey}, {@code state}.</li>
 *   <li>{@link #FIXTURE_ASSIGN} — {@code targetKey} = zone key,
 *   {@code fixtureId}.</li>
 *   <li>{@link #FIXTURE_UNASSIGN} — {@code fixtureId}.</li>
 *   <li>{@link #SCENE_CAPTURE} — {@code name} = the scene's display name.</li>
 *   <li>{@link #SCENE_APPLY} / {@link #SCENE_DELETE} — {@code targetKey} =
 *   scene key.</li>
 *   <li>{@link #SCENE_RENAME} — {@code targetKey} = scene key, {@code name}.</li>
 * </ul>
 */
public record SmartEditPayload(
    BlockPos pos, int action, String targetKey, String name, int intArg,
    UUID fixtureId, WireState state) implements CustomPacketPayload {

    public static final int GROUP_CREATE = 0;
    public static final int GROUP_DELETE = 1;
    public static final int GROUP_PRIORITY = 2;
    public static final int GROUP_STATE = 3;
    public static final int FIXTURE_ASSIGN = 4;
    public static final int FIXTURE_UNASSIGN = 5;
    public static final int SCENE_CAPTURE = 6;
    public static final int SCENE_APPLY = 7;
    public static final int SCENE_DELETE = 8;
    public static final int SCENE_RENAME = 9;
    /**
     * Marks the top of the contiguous action range 0 to 9. encode and decode pass any action value
     * through unchecked.
     */
    public static final int MAX_ACTION = SCENE_RENAME;
    /**
     * Placeholder id for actions that carry no fixture, so encode always has two longs to write.
     */
    private static final UUID NIL = new UUID(0L, 0L);

    public static final CustomPacketPayload.Type<SmartEditPayload> TYPE =
        new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("teldezo", "smart_edit"));

    public static final StreamCodec<ByteBuf, SmartEditPayload> STREAM_CODEC =
        StreamCodec.of(SmartEditPayload::encode, SmartEditPayload::decode);

    // ---- builders ----

    private static SmartEditPayload simple(final BlockPos pos, final int action,
                                           final String target, final String name) {
        // Used by builders whose actions need at most a target key and a name. intArg, fixture id
        // and state get defaults.
        return new SmartEditPayload(pos, action, target, name, 0, NIL, WireState.INHERIT);
    }

    public static SmartEditPayload createGroup(final BlockPos pos, final String zoneKey,
                                               final String name, final int priority) {
        return new SmartEditPayload(pos, GROUP_CREATE, zoneKey, name, priority, NIL, WireState.INHERIT);
    }

    public static SmartEditPayload deleteGroup(final BlockPos pos, final String groupKey) {
        return simple(pos, GROUP_DELETE, groupKey, "");
    }

    public static SmartEditPayload groupPriority(final BlockPos pos, final String groupKey,
                                                 final int priority) {
        return new SmartEditPayload(pos, GROUP_PRIORITY, groupKey, "", priority, NIL, WireState.INHERIT);
    }

    /**
     * The only builder that sends a state other than INHERIT.
     */
    public static SmartEditPayload groupState(final BlockPos pos, final String groupKey, final WireState state) {
        return new SmartEditPayload(pos, GROUP_STATE, groupKey, "", 0, NIL, state);
    }

    public static SmartEditPayload assignFixture(final BlockPos pos, final String zoneKey,
                                                 final UUID fixtureId) {
        // The two fixture builders are the only ones that set a real fixtureId.
        return new SmartEditPayload(pos, FIXTURE_ASSIGN, zoneKey, "", 0, fixtureId, WireState.INHERIT);
    }

    public static SmartEditPayload unassignFixture(final BlockPos pos, final UUID fixtureId) {
        return new SmartEditPayload(pos, FIXTURE_UNASSIGN, "", "", 0, fixtureId, WireState.INHERIT);
    }

    /**
     * The only simple() caller with an empty target key, so the receiver gets just the name.
     */
    public static SmartEditPayload captureScene(final BlockPos pos, final String name) {
        return simple(pos, SCENE_CAPTURE, "", name);
    }

    public static SmartEditPayload applyScene(final BlockPos pos, final String sceneKey) {
        return simple(pos, SCENE_APPLY, sceneKey, "");
    }

    public static SmartEditPayload deleteScene(final BlockPos pos, final String sceneKey) {
        return simple(pos, SCENE_DELETE, sceneKey, "");
    }

    public static SmartEditPayload renameScene(final BlockPos pos, final String sceneKey, final String name) {
        return simple(pos, SCENE_RENAME, sceneKey, name);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order must match encode exactly. Because arguments evaluate left to right, the first
     * readLong fills the UUID's most significant half and the second its least.
     */
    private static SmartEditPayload decode(final ByteBuf buf) {
        return new SmartEditPayload(
            BlockPos.STREAM_CODEC.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
            ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf), new UUID(buf.readLong(), buf.readLong()),
            WireState.decode(buf));
    }

    private static void encode(final ByteBuf buf, final SmartEditPayload value) {
        // Every field is written whatever the action. A SCENE_APPLY edit, for example, still
        // carries an empty name, a zero intArg, the placeholder UUID and INHERIT.
        BlockPos.STREAM_CODEC.encode(buf, value.pos());
        ByteBufCodecs.VAR_INT.encode(buf, value.action());
        ByteBufCodecs.STRING_UTF8.encode(buf, value.targetKey());
        ByteBufCodecs.STRING_UTF8.encode(buf, value.name());
        ByteBufCodecs.VAR_INT.encode(buf, value.intArg());
        // The UUID goes out as two raw longs, most significant first, rather than through
        // UUIDUtil.STREAM_CODEC, matching the two readLong calls in decode.
        buf.writeLong(value.fixtureId().getMostSignificantBits());
        buf.writeLong(value.fixtureId().getLeastSignificantBits());
        // WireState serializes itself, so any change to its format also changes this packet's
        // layout.
        WireState.encode(buf, value.state());
    }
}
