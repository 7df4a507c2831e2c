/*
 * Converts a SmartLightingState, whose fields may each be null, into a fixed-layout record for the
 * network and back again. `of` sets one presentMask bit per non-null field and stores zero in each
 * absent field, and `encode` and `decode` always write every field, so the byte layout never
 * varies. `toState` validates only the fields that are present and rebuilds the nullable state.
 * Enums travel as ordinals, so both sides need the same EffectType and Easing order.
 */
package dev.teldezo.network;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartLightingState;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;

/** Wire envelope for {@link SmartLightingState}; {@code presentMask} marks which fields are set. */
public record WireState(
        int presentMask,
        boolean enabled,
        int primary,
        int secondary,
        float brightness,
        int effect,
        int bpm,
        int transitionTicks,
        float speed,
        float width,
        int easing
) {
    /**
     * One bit per field, using bits 0 to 9. For example, a mask of 9 (ENABLED | BRIGHTNESS) means
     * only those two fields carry real values.
     */
    public static final int ENABLED = 1;
    public static final int PRIMARY = 1 << 1;
    public static final int SECONDARY = 1 << 2;
    public static final int BRIGHTNESS = 1 << 3;
    public static final int EFFECT = 1 << 4;
    public static final int BPM = 1 << 5;
    public static final int TRANSITION = 1 << 6;
    public static final int SPEED = 1 << 7;
    public static final int WIDTH = 1 << 8;
    public static final int EASING = 1 << 9;
    /**
     * ALL is 1023, covering the ten defined bits; any higher bit means a field this code does not
     * know.
     */
    private static final int ALL = (1 << 10) - 1;

    /**
     * Mask 0 with every value zeroed; `toState` turns it into a state whose fields are all null.
     */
    public static final WireState INHERIT = new WireState(
            0, false, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    public static WireState of(SmartLightingState state) {
        if (state == null) {
            return INHERIT;
        }
        int mask = 0;
        if (state.enabled() != null) {
            mask |= ENABLED;
        }
        if (state.primary() != null) {
            mask |= PRIMARY;
        }
        if (state.secondary() != null) {
            mask |= SECONDARY;
        }
        if (state.brightness() != null) {
            mask |= BRIGHTNESS;
        }
        if (state.effect() != null) {
            mask |= EFFECT;
        }
        if (state.beatsPerMinute() != null) {
            mask |= BPM;
        }
        if (state.transitionTicks() != null) {
            mask |= TRANSITION;
        }
        if (state.speed() != null) {
            mask |= SPEED;
        }
        if (state.width() != null) {
            mask |= WIDTH;
        }
        if (state.easing() != null) {
            mask |= EASING;
        }
        // Absent fields get zero placeholders so `encode` has something to write; only `has()`
        // tells a real zero from a placeholder.
        return new WireState(mask,
                Boolean.TRUE.equals(state.enabled()),
                state.primary() == null ? 0 : state.primary().packed(),
                state.secondary() == null ? 0 : state.secondary().packed(),
                state.brightness() == null ? 0F : state.brightness().floatValue(),
                state.effect() == null ? 0 : state.effect().ordinal(),
                state.beatsPerMinute() == null ? 0 : state.beatsPerMinute().intValue(),
                state.transitionTicks() == null ? 0 : state.transitionTicks().intValue(),
                state.speed() == null ? 0F : state.speed().floatValue(),
                state.width() == null ? 0F : state.width().floatValue(),
                state.easing() == null ? 0 : state.easing().ordinal());
    }

    public boolean has(int field) {
        return (presentMask & field) != 0;
    }

    /**
     * Rejects unknown bits here as well, because a WireState can be built directly and not only
     * through `decode`. Range checks run only for fields whose bit is set, and enabled and the two
     * colours have no range check.
     */
    public SmartLightingState toState() {
        if ((presentMask & ~ALL) != 0) {
            throw new IllegalArgumentException("Unknown smart-home state fields: " + presentMask);
        }
        if (has(EFFECT) && (effect < 0 || effect >= EffectType.values().length)) {
            throw new IllegalArgumentException("Unknown effect ordinal: " + effect);
        }
        if (has(BPM) && (bpm < 20 || bpm > 400)) {
            throw new IllegalArgumentException("Beats per minute must be between 20 and 400");
        }
        if (has(BRIGHTNESS) && (!Float.isFinite(brightness) || brightness < 0F || brightness > 1F)) {
            throw new IllegalArgumentException("Brightness must be between 0 and 1");
        }
        if (has(TRANSITION) && (transitionTicks < 0 || transitionTicks > 12_000)) {
            throw new IllegalArgumentException("Transition must be between 0 and 12000 ticks");
        }
        if (has(SPEED) && (!Float.isFinite(speed) || speed < 0F || speed > 64F)) {
            throw new IllegalArgumentException("Speed must be between 0 and 64");
        }
        // Width excludes 0 while speed allows it, so width 0.0 throws but speed 0.0 passes.
        if (has(WIDTH) && (!Float.isFinite(width) || width <= 0F || width > 1F)) {
            throw new IllegalArgumentException("Width must be greater than 0 and at most 1");
        }
        if (has(EASING) && (easing < 0 || easing >= Easing.values().length)) {
            throw new IllegalArgumentException("Unknown easing ordinal: " + easing);
        }
        // Floats widen back to double, so a brightness sent as 0.1 comes back as the float-rounded
        // value, not exactly 0.1.
        return new SmartLightingState(
                has(ENABLED) ? enabled : null,
                has(PRIMARY) ? RgbColor.fromPacked(primary) : null,
                has(SECONDARY) ? RgbColor.fromPacked(secondary) : null,
                has(BRIGHTNESS) ? (double) brightness : null,
                has(EFFECT) ? EffectType.values()[effect] : null,
                has(BPM) ? bpm : null,
                has(TRANSITION) ? transitionTicks : null,
                has(SPEED) ? (double) speed : null,
                has(WIDTH) ? (double) width : null,
                has(EASING) ? Easing.values()[easing] : null);
    }

    /**
     * The mask fits in the 16-bit short because ALL uses ten bits. Colours are cut to their low 24
     * bits, so 0x12345678 is sent as 0x345678.
     */
    public static void encode(ByteBuf buffer, WireState state) {
        buffer.writeShort(state.presentMask);
        buffer.writeBoolean(state.enabled);
        buffer.writeMedium(state.primary & 0xFF_FF_FF);
        buffer.writeMedium(state.secondary & 0xFF_FF_FF);
        buffer.writeFloat(state.brightness);
        ByteBufCodecs.VAR_INT.encode(buffer, state.effect);
        ByteBufCodecs.VAR_INT.encode(buffer, state.bpm);
        ByteBufCodecs.VAR_INT.encode(buffer, state.transitionTicks);
        buffer.writeFloat(state.speed);
        buffer.writeFloat(state.width);
        ByteBufCodecs.VAR_INT.encode(buffer, state.easing);
    }

    /**
     * Reads fields in `encode`'s order and checks only the mask; value ranges are left to
     * `toState`. Colours come back with a zero top byte because `readUnsignedMedium` fills only 24
     * bits.
     */
    public static WireState decode(ByteBuf buffer) {
        int mask = buffer.readUnsignedShort();
        if ((mask & ~ALL) != 0) {
            throw new DecoderException("Unknown TeldeZo smart-home state fields: " + mask);
        }
        return new WireState(
                mask,
                buffer.readBoolean(),
                buffer.readUnsignedMedium(),
                buffer.readUnsignedMedium(),
                buffer.readFloat(),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                buffer.readFloat(),
                buffer.readFloat(),
                ByteBufCodecs.VAR_INT.decode(buffer));
    }
}
