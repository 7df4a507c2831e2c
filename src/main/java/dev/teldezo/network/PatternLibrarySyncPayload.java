/*
 * Carries the whole pattern library as one revision number plus a list of flat entries, each a
 * SmartPattern reduced to strings, ints and floats. The of method walks library.patterns() into
 * entries, and encode and decode write and read the fields in one fixed order. Both paths end in
 * the canonical constructor, so a decoded payload gets the same copy and size cap as one built
 * locally. toPattern checks the effect and easing ordinals before it rebuilds a pattern.
 */
package dev.teldezo.network;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.pattern.PatternLibrary;
import dev.teldezo.domain.pattern.SmartPattern;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Full snapshot of the pattern library in one packet, tagged with the caller's revision and capped
 * at PatternLibrary.MAX_PATTERNS entries.
 */
public record PatternLibrarySyncPayload(long revision, List<Entry> patterns) implements CustomPacketPayload {
    public static final Type<PatternLibrarySyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("teldezo", "pattern_library_sync"));

    /**
     * Nothing on the wire labels a field, so decode must read in exactly the order encode writes.
     */
    public static final StreamCodec<ByteBuf, PatternLibrarySyncPayload> STREAM_CODEC = StreamCodec.of(
            PatternLibrarySyncPayload::encode,
            PatternLibrarySyncPayload::decode);

    public PatternLibrarySyncPayload {
        // Copying first keeps the record apart from later edits to the caller's list, and
        // List.copyOf rejects a null list or null entries; the cap is then checked on the copy.
        patterns = List.copyOf(patterns);
        if (patterns.size() > PatternLibrary.MAX_PATTERNS) {
            throw new IllegalArgumentException("Too many patterns: " + patterns.size());
        }
    }

    public record Entry(
            String key,
            String name,
            boolean builtIn,
            int effect,
            int primary,
            int secondary,
            float speed,
            float width,
            int easing,
            int bpm
    ) {
        /**
         * Enums become their ordinals, and speed and width are narrowed to float to fit the
         * four-byte fields that encode writes.
         */
        public static Entry of(SmartPattern pattern) {
            return new Entry(
                    pattern.key(),
                    pattern.name(),
                    pattern.builtIn(),
                    pattern.effect().ordinal(),
                    pattern.primary().packed(),
                    pattern.secondary().packed(),
                    (float) pattern.speed(),
                    (float) pattern.width(),
                    pattern.easing().ordinal(),
                    pattern.beatsPerMinute());
        }

        /**
         * Ordinals come off the wire, so each is bounds-checked against the enum before values()
         * is indexed; an out-of-range ordinal throws IllegalArgumentException instead of
         * ArrayIndexOutOfBoundsException.
         */
        public SmartPattern toPattern() {
            if (effect < 0 || effect >= EffectType.values().length) {
                throw new IllegalArgumentException("Unknown effect ordinal: " + effect);
            }
            if (easing < 0 || easing >= Easing.values().length) {
                throw new IllegalArgumentException("Unknown easing ordinal: " + easing);
            }
            return new SmartPattern(
                    PatternLibrary.key(name),
                    name,
                    builtIn,
                    EffectType.values()[effect],
                    RgbColor.fromPacked(primary),
                    RgbColor.fromPacked(secondary),
                    speed,
                    width,
                    Easing.values()[easing],
                    bpm);
        }
    }

    /**
     * Entries follow the iteration order of library.patterns(); more than MAX_PATTERNS makes the
     * constructor throw.
     */
    public static PatternLibrarySyncPayload of(PatternLibrary library, long revision) {
        List<Entry> entries = new ArrayList<>();
        for (SmartPattern pattern : library.patterns()) {
            entries.add(Entry.of(pattern));
        }
        return new PatternLibrarySyncPayload(revision, entries);
    }

    private static void encode(ByteBuf buffer, PatternLibrarySyncPayload payload) {
        buffer.writeLong(payload.revision);
        ByteBufCodecs.VAR_INT.encode(buffer, payload.patterns.size());
        for (Entry entry : payload.patterns) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, entry.key());
            ByteBufCodecs.STRING_UTF8.encode(buffer, entry.name());
            buffer.writeBoolean(entry.builtIn());
            ByteBufCodecs.VAR_INT.encode(buffer, entry.effect());
            // Only the low 24 bits of each packed colour are written, as three bytes: 0xFF112233
            // goes out as 0x112233, and readUnsignedMedium in decode returns it with no top byte.
            buffer.writeMedium(entry.primary() & 0xffffff);
            buffer.writeMedium(entry.secondary() & 0xffffff);
            buffer.writeFloat(entry.speed());
            buffer.writeFloat(entry.width());
            ByteBufCodecs.VAR_INT.encode(buffer, entry.easing());
            ByteBufCodecs.VAR_INT.encode(buffer, entry.bpm());
        }
    }

    private static PatternLibrarySyncPayload decode(ByteBuf buffer) {
        long revision = buffer.readLong();
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // The count is checked before it sizes the ArrayList, so a negative or oversized VarInt
        // fails as a DecoderException instead of driving an allocation.
        if (count < 0 || count > PatternLibrary.MAX_PATTERNS) {
            throw new DecoderException("Invalid TeldeZo pattern count: " + count);
        }
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Constructor arguments are evaluated left to right, so these reads line up one for
            // one with the writes in encode.
            entries.add(new Entry(
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    buffer.readBoolean(),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    buffer.readUnsignedMedium(),
                    buffer.readUnsignedMedium(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)));
        }
        return new PatternLibrarySyncPayload(revision, entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
