/*
 * Carries one client-to-server pattern-library command: an action code, a controller position, key
 * and name strings, and a full set of pattern values. Factory methods build each action and fill
 * unused strings with "" and unused values with EMPTY. The codec writes the fields in a fixed
 * order, and the decoder rebuilds the values entry from the payload's name.
 */
package dev.teldezo.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client-to-server management of the world's shared pattern library. */
public record PatternCommandPayload(
    BlockPos pos,
    int action,
    String patternKey,
    String name,
    String zoneKey,
    PatternLibrarySyncPayload.Entry values
) implements CustomPacketPayload {
    /**
     * Action codes are sent as VAR_INTs. MAX_ACTION must stay equal to the highest code, because
     * the server rejects anything above it.
     */
    public static final int CREATE = 0;
    public static final int UPDATE = 1;
    public static final int RENAME = 2;
    public static final int DELETE = 3;
    public static final int DUPLICATE = 4;
    public static final int APPLY_TO_ZONE = 5;
    public static final int MAX_ACTION = APPLY_TO_ZONE;
    /**
     * Placeholder values sent with the actions that do not read values: effect, easing and both
     * colours are 0, speed and width are 1.0, and BPM is 120.
     */
    private static final PatternLibrarySyncPayload.Entry EMPTY =
        new PatternLibrarySyncPayload.Entry("", "", false, 0, 0, 0, 1.0F, 1.0F, 0, 120);

    public static final Type<PatternCommandPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("teldezo", "pattern_command")
    );
    /**
     * The decoder must read the fields in exactly the order the encoder writes them. The entry's
     * first string and boolean are not sent.
     */
    public static final StreamCodec<ByteBuf, PatternCommandPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
            ByteBufCodecs.VAR_INT.encode(buffer, payload.action());
            ByteBufCodecs.STRING_UTF8.encode(buffer, payload.patternKey());
            ByteBufCodecs.STRING_UTF8.encode(buffer, payload.name());
            ByteBufCodecs.STRING_UTF8.encode(buffer, payload.zoneKey());
            PatternLibrarySyncPayload.Entry values = payload.values();
            ByteBufCodecs.VAR_INT.encode(buffer, values.effect());
            // Each colour is masked to its low 24 bits and written as a 3-byte medium.
            // readUnsignedMedium reads it back as 0 to 0xFFFFFF, so 0xFF123456 arrives as
            // 0x123456.
            buffer.writeMedium(values.primary() & 0xffffff);
            buffer.writeMedium(values.secondary() & 0xffffff);
            buffer.writeFloat(values.speed());
            buffer.writeFloat(values.width());
            ByteBufCodecs.VAR_INT.encode(buffer, values.easing());
            ByteBufCodecs.VAR_INT.encode(buffer, values.bpm());
        },
        buffer -> {
            BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
            int action = ByteBufCodecs.VAR_INT.decode(buffer);
            String patternKey = ByteBufCodecs.STRING_UTF8.decode(buffer);
            String name = ByteBufCodecs.STRING_UTF8.decode(buffer);
            String zoneKey = ByteBufCodecs.STRING_UTF8.decode(buffer);
            // The decoded entry gets "" and false for the fields that are not sent, and it reuses
            // the payload's name. Java evaluates constructor arguments left to right, so the reads
            // follow the encoder's order.
            PatternLibrarySyncPayload.Entry values = new PatternLibrarySyncPayload.Entry(
                "",
                name,
                false,
                ByteBufCodecs.VAR_INT.decode(buffer),
                buffer.readUnsignedMedium(),
                buffer.readUnsignedMedium(),
                buffer.readFloat(),
                buffer.readFloat(),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer)
            );
            return new PatternCommandPayload(pos, action, patternKey, name, zoneKey, values);
        }
    );

    public static PatternCommandPayload create(
        BlockPos pos, String name, PatternLibrarySyncPayload.Entry values
    ) {
        return new PatternCommandPayload(pos, CREATE, "", name, "", values);
    }

    public static PatternCommandPayload update(
        BlockPos pos, String patternKey, PatternLibrarySyncPayload.Entry values
    ) {
        // The name travels too: the server rebuilds the values (toPattern) from it, and refuses an empty name.
        return new PatternCommandPayload(pos, UPDATE, patternKey, values.name(), "", values);
    }

    public static PatternCommandPayload rename(BlockPos pos, String patternKey, String name) {
        // Rename sends only the key and the new name, with placeholder values.
        return new PatternCommandPayload(pos, RENAME, patternKey, name, "", EMPTY);
    }

    public static PatternCommandPayload delete(BlockPos pos, String patternKey) {
        return new PatternCommandPayload(pos, DELETE, patternKey, "", "", EMPTY);
    }

    public static PatternCommandPayload duplicate(BlockPos pos, String patternKey, String name) {
        // Duplicate copies the pattern at patternKey under the new name.
        return new PatternCommandPayload(pos, DUPLICATE, patternKey, name, "", EMPTY);
    }

    public static PatternCommandPayload applyToZone(BlockPos pos, String patternKey, String zoneKey) {
        // zoneKey is used only by this action and names the zone that receives the pattern.
        return new PatternCommandPayload(pos, APPLY_TO_ZONE, patternKey, "", zoneKey, EMPTY);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
