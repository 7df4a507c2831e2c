/*
 * Renders one show frame into caller-owned colour and spot buffers that must match the layout's
 * sizes. render draws the current cue; during a fade it also draws the previous cue into scratch
 * buffers, blends the two along an eased curve, and then scales colours by master. renderCue
 * clears the buffers and composites the enabled layers in list order: effect colours on each
 * target pixel, then movement, focus and beam on each target spot. Per-group lists of pixel and
 * spot indices are cached and rebuilt only when the layout or group-list instance changes. The
 * caches and scratch buffers are unsynchronised instance state.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.program.ProgramEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Renders layers, movement, focus, beams, grouping, and fades into output buffers. */
public final class ShowRenderer {
    /**
     * Compared by reference, not by content, to decide when the target cache is stale.
     */
    private ShowLayout cachedLayout;
    private List<ShowGroup> cachedGroups;
    /**
     * Keyed by lower-cased group name; the empty name means all fixtures.
     */
    private final Map<String, Target> targets = new HashMap<>();
    /**
     * Scratch buffers for the previous cue, reused across frames and reallocated only when the
     * output size changes.
     */
    private int[] fadeColors = new int[0];
    private SpotAttributes[] fadeSpots = new SpotAttributes[0];

    private record Target(int[] pixels, int[] spots) {}

    public void render(ShowProgram program, CuePlayback playback, ShowLayout layout,
                       long worldTick, long epochTick, long seed, int beatsPerMinute,
                       int[] colors, SpotAttributes[] spots) {
        if (colors.length != layout.pixelCount() || spots.length != layout.spotCount())
            throw new IllegalArgumentException("Output buffers do not match the show layout");
        // A new group-list instance clears the cache even when its contents are equal.
        if (layout != cachedLayout || program.groups() != cachedGroups) {
            cachedLayout = layout;
            cachedGroups = program.groups();
            targets.clear();
        }

        ShowCue current = playback.currentCue(program);
        // A positive cue tempo overrides the tempo passed in.
        int currentBpm = current.bpm() > 0 ? current.bpm() : beatsPerMinute;
        renderCue(program, current, layout, worldTick, epochTick, seed,
                currentBpm, colors, spots);
        double progress = playback.fadeProgress(worldTick);
        // A progress below 1 means a fade is running, so the previous cue is drawn as well.
        if (progress < 1.0) {
            if (fadeColors.length != colors.length) fadeColors = new int[colors.length];
            if (fadeSpots.length != spots.length) fadeSpots = new SpotAttributes[spots.length];
            ShowCue previous = playback.previousCue(program);
            int previousBpm = previous.bpm() > 0 ? previous.bpm() : beatsPerMinute;
            renderCue(program, previous, layout, worldTick, epochTick, seed,
                    previousBpm, fadeColors, fadeSpots);
            // Smoothstep 3p²−2p³: p 0.25 gives 0.15625 and p 0.5 gives 0.5, so an eased value of 0
            // shows only the previous cue.
            double eased = progress * progress * (3.0 - 2.0 * progress);
            for (int pixel = 0; pixel < colors.length; pixel++)
                colors[pixel] = BlendMode.lerp(fadeColors[pixel], colors[pixel], eased);
            for (int spot = 0; spot < spots.length; spot++)
                spots[spot] = fadeSpots[spot].lerp(spots[spot], eased);
        }
        // Master scales only pixel colours towards 0; spot attributes are not affected.
        if (program.master() < 1.0) {
            for (int pixel = 0; pixel < colors.length; pixel++)
                colors[pixel] = BlendMode.lerp(0, colors[pixel], program.master());
        }
    }

    private void renderCue(ShowProgram program, ShowCue cue, ShowLayout layout, long worldTick,
                           long epochTick, long seed, int bpm, int[] colors,
                           SpotAttributes[] spots) {
        // Clears the buffers so that nothing from an earlier frame or cue survives into this one.
        Arrays.fill(colors, 0);
        Arrays.fill(spots, SpotAttributes.HOME);
        // Elapsed ticks are clamped at 0; 600 ticks at 120 bpm give 600·120/1200 = 60 beats.
        double movementBeats = Math.max(0L, worldTick - epochTick) * bpm / 1200.0;
        for (int index = 0; index < cue.layers().size(); index++) {
            ShowLayer layer = cue.layers().get(index);
            if (!layer.enabled()) continue;
            Target target = target(program, layout, layer.group());
            // Each layer index shifts the seed by a fixed 64-bit step, and overflow wraps, so
            // layers with the same effect still differ.
            long layerSeed = seed + index * 0x9e3779b97f4a7c15L;
            int[] pixels = target.pixels;
            // rank is the pixel's place in the target list and drives the index-based mappings.
            for (int rank = 0; rank < pixels.length; rank++) {
                int pixel = pixels[rank];
                double position = position(layer.mapping(), layout, pixel, rank,
                        pixels.length, layerSeed);
                int color = ProgramEngine.renderPixel(layer.effect(), worldTick, epochTick,
                        layerSeed, bpm, position, pixel);
                // Blends onto the result already built from lower layers.
                colors[pixel] = layer.blend().apply(colors[pixel], color, layer.opacity());
            }
            // A layer with no movement, beam or focus leaves the spots as they are.
            if (layer.movement() == null && layer.beam() == null && layer.focus().isEmpty()) continue;
            int[] targetSpots = target.spots;
            for (int ordinal = 0; ordinal < targetSpots.length; ordinal++) {
                int spot = targetSpots[ordinal];
                SpotAttributes output = spots[spot];
                // The focus mark is looked up by the UUID of the spot's fixture.
                FocusPosition focus = layer.focus().isEmpty() ? null
                        : layer.focus().get(layout.fixtureId(layout.spotFixture(spot)));
                MovementSpec movement = layer.movement();
                // A focus mark replaces the movement's pan/tilt centre but keeps its type, size,
                // speed and spread; with no movement, a HOLD at the mark is used.
                if (focus != null)
                    movement = movement == null
                            ? new MovementSpec(MovementType.HOLD,
                            focus.pan(), focus.tilt(), 0.0, 0.0, 0.0)
                            : new MovementSpec(
                            movement.type(), focus.pan(), focus.tilt(), movement.size(),
                            movement.speed(), movement.spread());
                if (movement != null) {
                    // The ordinal and the spot count let MovementEngine spread positions across
                    // the group's spots.
                    var position = MovementEngine.position(movement, movementBeats, ordinal,
                            targetSpots.length, layerSeed);
                    output = output.withPosition(position[0], position[1]);
                }
                // A beam replaces dimmer, zoom, gobo and strobe but keeps the position.
                if (layer.beam() != null) output = output.withBeam(layer.beam());
                spots[spot] = output;
            }
        }
    }

    /**
     * Spatial mappings and RANDOM use fixture geometry; the rest use rank. With 5 pixels, rank 1
     * gives 0.25, REVERSE gives 0.75 and CENTER_OUT gives 0.5. A single pixel always gets 0.
     */
    private static double position(PixelMapping mapping, ShowLayout layout, int pixel,
                                   int rank, int count, long seed) {
        if (mapping.spatial() || mapping == PixelMapping.RANDOM)
            return layout.spatialPosition(mapping, pixel, seed);
        double index = count <= 1 ? 0.0 : (double) rank / (count - 1);
        return switch (mapping) {
            case REVERSE -> 1.0 - index;
            case CENTER_OUT -> Math.abs(index * 2.0 - 1.0);
            default -> index;
        };
    }

    /**
     * An unknown group, or members missing from the layout, yield an empty target, and that result
     * stays cached until the cache is cleared. Pixels are listed in fixture order, not in the
     * group's member order.
     */
    private Target target(ShowProgram program, ShowLayout layout, String groupName) {
        String key = groupName.toLowerCase(Locale.ROOT);
        Target cached = targets.get(key);
        if (cached != null) return cached;
        ShowGroup group = groupName.isEmpty() ? null : program.group(groupName);
        boolean[] included = new boolean[layout.fixtureCount()];
        if (groupName.isEmpty()) Arrays.fill(included, true);
        else if (group != null) for (UUID id : group.fixtures()) {
            int fixture = layout.fixtureOf(id);
            if (fixture >= 0) included[fixture] = true;
        }
        int pixelTotal = 0;
        for (int fixture = 0; fixture < included.length; fixture++)
            if (included[fixture]) pixelTotal += layout.pixelCount(fixture);
        int[] pixels = new int[pixelTotal];
        int cursor = 0;
        for (int fixture = 0; fixture < included.length; fixture++) {
            if (!included[fixture]) continue;
            for (int offset = 0; offset < layout.pixelCount(fixture); offset++)
                pixels[cursor++] = layout.firstPixel(fixture) + offset;
        }
        // The spots list holds spot ordinals, not fixture indices, in ascending order.
        int spotTotal = 0;
        for (int spot = 0; spot < layout.spotCount(); spot++)
            if (included[layout.spotFixture(spot)]) spotTotal++;
        int[] spots = new int[spotTotal];
        int index = 0;
        for (int spot = 0; spot < layout.spotCount(); spot++)
            if (included[layout.spotFixture(spot)]) spots[index++] = spot;
        Target target = new Target(pixels, spots);
        targets.put(key, target);
        return target;
    }
}
