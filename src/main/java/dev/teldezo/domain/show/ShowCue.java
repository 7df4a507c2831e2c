/*
 * Immutable cue: a named stack of layers plus fade, follow and tempo timing, all normalized in the
 * constructor. Each with-method returns an adjusted copy.
 */
package dev.teldezo.domain.show;

import java.util.ArrayList;
import java.util.List;

public record ShowCue(String name, List<ShowLayer> layers, int fadeTicks, int followTicks, int bpm) {
    public static final int MAX_LAYERS = 8;
    public static final int MAX_FADE_TICKS = 1200;
    public static final int MAX_FOLLOW_TICKS = 72_000;
    public static final int MAX_NAME_LENGTH = 32;

    public ShowCue {
        name = name == null ? "" : name.strip();
        if (name.length() > MAX_NAME_LENGTH) name = name.substring(0, MAX_NAME_LENGTH);
        // A null or empty list becomes one DEFAULT layer, and more than eight layers are cut to
        // the first eight.
        if (layers == null || layers.isEmpty()) layers = List.of(ShowLayer.DEFAULT);
        if (layers.size() > MAX_LAYERS) layers = List.copyOf(layers.subList(0, MAX_LAYERS));
        else layers = List.copyOf(layers);
        fadeTicks = Math.max(0, Math.min(MAX_FADE_TICKS, fadeTicks));
        // -1 means no auto-follow (see autoFollows), and any more negative value clamps to -1.
        followTicks = Math.max(-1, Math.min(MAX_FOLLOW_TICKS, followTicks));
        // A zero or negative tempo is stored as 0; any other tempo is clamped to 20..400.
        bpm = bpm <= 0 ? 0 : Math.max(20, Math.min(400, bpm));
    }

    public static ShowCue of(String name, ShowLayer... layers) {
        // Defaults are a 20-tick fade, no follow and tempo 0.
        return new ShowCue(name, List.of(layers), 20, -1, 0);
    }

    public boolean autoFollows() { return followTicks >= 0; }

    public ShowCue withName(String value) {
        return new ShowCue(value, layers, fadeTicks, followTicks, bpm);
    }

    public ShowCue withLayers(List<ShowLayer> value) {
        return new ShowCue(name, value, fadeTicks, followTicks, bpm);
    }

    public ShowCue withLayer(int index, ShowLayer layer) {
        ArrayList<ShowLayer> copy = new ArrayList<>(layers);
        // Throws IndexOutOfBoundsException for an index outside the current layers.
        copy.set(index, layer);
        return withLayers(copy);
    }

    public ShowCue withTiming(int fade, int follow, int tempo) {
        return new ShowCue(name, layers, fade, follow, tempo);
    }
}
