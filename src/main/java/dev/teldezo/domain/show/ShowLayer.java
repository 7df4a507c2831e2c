/*
 * One layer of a cue: an effect with its blend, opacity, pixel mapping and target group, optional
 * movement and beam, and per-fixture focus positions. The canonical constructor rejects a missing
 * effect, blend or mapping, clamps opacity, turns a null group into the empty string and copies
 * focus into an immutable map. Every with-method rebuilds through that constructor, so these rules
 * hold for each copy.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public record ShowLayer(
    boolean enabled,
    EffectSpec effect,
    BlendMode blend,
    double opacity,
    PixelMapping mapping,
    String group,
    MovementSpec movement,
    BeamSpec beam,
    Map<UUID, FocusPosition> focus
) {
    public static final int MAX_FOCUS = 256;

    /**
     * ShowCue uses this when it is given no layers. Its movement and beam are null, which the
     * constructor accepts.
     */
    public static final ShowLayer DEFAULT = new ShowLayer(
        true,
        new EffectSpec(
            EffectType.SOLID,
            new RgbColor(255, 80, 20),
            new RgbColor(0, 175, 235),
            1.0,
            0.18,
            Easing.EASE_IN_OUT
        ),
        BlendMode.NORMAL,
        1.0,
        PixelMapping.INDEX,
        "",
        null,
        null,
        Map.of()
    );

    public ShowLayer(
        boolean enabled,
        EffectSpec effect,
        BlendMode blend,
        double opacity,
        PixelMapping mapping,
        String group,
        MovementSpec movement,
        BeamSpec beam
    ) {
        // Eight-argument form for a layer with no focus positions.
        this(enabled, effect, blend, opacity, mapping, group, movement, beam, Map.of());
    }

    public ShowLayer {
        if (effect == null || blend == null || mapping == null) {
            throw new IllegalArgumentException("Layer effect, blend, and mapping are required");
        }
        opacity = MovementSpec.clamp(opacity, 0.0, 1.0);
        group = group == null ? "" : group;
        // Map.copyOf throws NullPointerException on a null key or value, and the size limit is
        // checked after copying.
        focus = focus == null ? Map.of() : Map.copyOf(focus);
        if (focus.size() > MAX_FOCUS) {
            throw new IllegalArgumentException("A layer can focus at most " + MAX_FOCUS + " fixtures");
        }
    }

    /**
     * True for the empty group, including a group that was passed in as null.
     */
    public boolean targetsAll() { return group.isEmpty(); }

    public ShowLayer withEnabled(boolean value) {
        return new ShowLayer(value, effect, blend, opacity, mapping, group, movement, beam, focus);
    }

    public ShowLayer withEffect(EffectSpec value) {
        return new ShowLayer(enabled, value, blend, opacity, mapping, group, movement, beam, focus);
    }

    public ShowLayer withBlend(BlendMode value) {
        return new ShowLayer(enabled, effect, value, opacity, mapping, group, movement, beam, focus);
    }

    public ShowLayer withOpacity(double value) {
        return new ShowLayer(enabled, effect, blend, value, mapping, group, movement, beam, focus);
    }

    public ShowLayer withMapping(PixelMapping value) {
        return new ShowLayer(enabled, effect, blend, opacity, value, group, movement, beam, focus);
    }

    public ShowLayer withGroup(String value) {
        return new ShowLayer(enabled, effect, blend, opacity, mapping, value, movement, beam, focus);
    }

    public ShowLayer withMovement(MovementSpec value) {
        return new ShowLayer(enabled, effect, blend, opacity, mapping, group, value, beam, focus);
    }

    public ShowLayer withBeam(BeamSpec value) {
        return new ShowLayer(enabled, effect, blend, opacity, mapping, group, movement, value, focus);
    }

    public ShowLayer withFocus(Map<UUID, FocusPosition> value) {
        return new ShowLayer(enabled, effect, blend, opacity, mapping, group, movement, beam, value);
    }

    public ShowLayer withFocus(UUID fixture, FocusPosition position) {
        // A null position removes the fixture's entry. Adding past 256 entries makes the rebuilt
        // layer throw.
        HashMap<UUID, FocusPosition> copy = new HashMap<>(focus);
        if (position == null) copy.remove(fixture);
        else copy.put(fixture, position);
        return withFocus(copy);
    }
}
