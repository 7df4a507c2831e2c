/*
 * Exercises the show domain end to end: programs of cues with record, focus and group limits;
 * CuePlayback stepping, jumping, releasing and following with fades; the renderer blending layers
 * over the layout's pixels and driving spotlight attributes; and the layout, blend, movement and
 * laser helpers on their own. The render helper feeds a fixed layout, epoch, seed and tempo so
 * colours and spot values can be traced by hand.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import org.junit.jupiter.api.Test;

import java.util.*;

import static dev.teldezo.domain.show.MovementType.*;
import static dev.teldezo.domain.show.PixelMapping.*;
import static org.junit.jupiter.api.Assertions.*;

class ShowEngineTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;
    /**
     * Fixed UUIDs keep fixture identity and ordering predictable.
     */
    static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);
    /** Fixture A: a spotlight with one pixel; B: five pixels, in group "g". */
    static final ShowLayout LAYOUT = new ShowLayout(new UUID[] {A, B}, new int[] {1, 5},
            new double[2], new double[2], new double[2], new boolean[] {true, false});
    /**
     * Group "g" holds fixture B, so group-targeted layers touch only B's five pixels.
     */
    static final List<ShowGroup> G = List.of(new ShowGroup("g", Set.of(B)));

    static ShowLayer solid(int rgb) { return ShowLayer.DEFAULT.withEffect(EffectSpec.solid(RgbColor.fromPacked(rgb))); }

    /**
     * A follow of -1 means the cue never advances on its own, which the follow test relies on for
     * cue "b".
     */
    static ShowCue cue(String name, int fade, ShowLayer... layers) { return new ShowCue(name, List.of(layers), fade, -1, 0); }

    static ShowProgram live(ShowCue cue) { return ShowProgram.DEFAULT.withLive(cue); }

    static ShowProgram program(ShowCue... cues) { return ShowProgram.DEFAULT.withCues(List.of(cues)); }

    /**
     * Six slots match LAYOUT's 1 + 5 pixels; epoch 0, seed 1 and 120 BPM stay fixed for every
     * render.
     */
    static int[] render(ShowRenderer r, ShowProgram program, CuePlayback pb, long tick, SpotAttributes[] spots) {
        int[] colors = new int[6];
        r.render(program, pb, LAYOUT, tick, 0, 1L, 120, colors, spots);
        return colors;
    }

    @Test void recordCopiesTheLiveLookAndRespectsTheLimits() {
        var p = program(cue("a", 0), cue("b", 0), cue("c", 0)).withLive(cue("look", 5));
        // A blank name becomes "Cue 4" after the new cue's count; index 0 inserts it after the
        // first cue, and it copies the live fade of 5. Index -1 appends.
        var recorded = p.recordCue(" ", 0);
        assertEquals(List.of("a", "Cue 4", "b", "c"), recorded.cues().stream().map(ShowCue::name).toList());
        assertEquals(5, recorded.cue(1).fadeTicks()); assertEquals("x", p.recordCue("x", -1).cues().get(3).name());
        // Sixty-five cues end up as MAX_CUES, after which recording another is refused.
        var full = program(Collections.nCopies(65, cue("n", 0)).toArray(ShowCue[]::new));
        assertEquals(ShowProgram.MAX_CUES, full.cues().size()); assertThrows(IAE, () -> full.recordCue("z", -1));
        var groups = new ArrayList<ShowGroup>();
        // One group more than MAX_GROUPS.
        for (int i = 0; i <= ShowProgram.MAX_GROUPS; i++) groups.add(new ShowGroup("g" + i, Set.of()));
        assertThrows(IAE, () -> p.withGroups(groups));
        // Group names clash regardless of case.
        assertThrows(IAE, () -> p.withGroups(List.of(new ShowGroup("Stage", Set.of()), new ShowGroup("STAGE", Set.of()))));
    }

    @Test void focusLandsOnTheControllingLayer() {
        var moving = solid(0).withMovement(MovementSpec.HOME);
        var p = program(new ShowCue("c", List.of(moving, solid(0).withGroup("g"), moving.withGroup("missing"),
                moving.withEnabled(false)), 0, -1, 0)).withGroups(List.of(new ShowGroup("g", Set.of(A))));
        // Layer 2 targets a group that does not exist and layer 3 is disabled, so neither counts.
        assertEquals(0, p.controllingLayer(p.cue(0), A)); // movement beats a higher plain layer
        var plain = cue("p", 0, solid(0), solid(0).withGroup("g"));
        assertEquals(1, p.controllingLayer(plain, A)); // otherwise the topmost layer targeting it
        assertEquals(0, p.controllingLayer(plain, B));
        var grouped = p.withCues(List.of(cue("g", 0, solid(0).withGroup("g")))); var skipped = new HashSet<UUID>();
        // In this program group "g" holds only A, so B's mark is refused and reported in skipped.
        var focused = grouped.focus(0, Map.of(A, new FocusPosition(0.5, 0.5), B, new FocusPosition(0, 0)), skipped);
        assertEquals(Set.of(B), skipped); assertEquals(Set.of(A), focused.cue(0).layers().get(0).focus().keySet());
        // An empty set passed to releaseFocus clears every mark on the layer.
        assertTrue(focused.releaseFocus(0, Set.of()).cue(0).layers().get(0).focus().isEmpty());
    }

    @Test void goAndBackStepThroughCuesAndWrapOnlyWhenLooping() {
        var p = program(cue("a", 10), cue("b", 30));
        var pb = new CuePlayback();
        assertFalse(pb.back(p, 0)); // nothing running
        assertTrue(pb.go(p, 0) && pb.current() == 0);
        assertTrue(pb.back(p, 1) && pb.current() == 1); // looping: back from the first wraps to the last
        assertTrue(pb.go(p, 2) && pb.current() == 0); // and go from the last wraps to the first
        var once = p.withLoop(false);
        pb.jump(once, 1, 3);
        // Without looping, go from the last cue fails and stays on cue 1.
        assertFalse(pb.go(once, 4) || pb.current() != 1);
        pb.jump(once, 0, 5);
        assertTrue(pb.back(once, 6) && pb.current() == 0); // not looping: back replays the first cue
        // A program with no cues cannot start.
        assertFalse(new CuePlayback().go(ShowProgram.DEFAULT, 0));
    }

    @Test void jumpFadesByTheEnteredCueAndReleaseByTheOutgoingOne() {
        var p = program(cue("a", 10), cue("b", 30)).withLive(cue("live", 7));
        var pb = new CuePlayback();
        pb.jump(p, 1, 100);
        // The fade comes from the cue being entered (b, 30 ticks).
        assertEquals(30, pb.fadeTicks());
        pb.release(p, 200);
        // Release goes to LIVE, using the outgoing cue's 30-tick fade and remembering cue 1 as
        // previous.
        assertEquals(List.of(CuePlayback.LIVE, 1, 30, 200L), List.of(pb.current(), pb.previous(), pb.fadeTicks(), pb.startTick()));
        pb.jump(p, CuePlayback.LIVE, 300);
        assertEquals(7, pb.fadeTicks());
        assertThrows(IAE, () -> pb.jump(p, 2, 0));
        // Fields are current, previous, startTick and fadeTicks: (105 - 100) / 20 gives 0.25,
        // progress caps at 1, and a zero fade is complete at once.
        var fading = new CuePlayback(0, CuePlayback.LIVE, 100, 20);
        assertEquals(0.25, fading.fadeProgress(105));
        assertEquals(1.0, fading.fadeProgress(500));
        assertEquals(1.0, new CuePlayback(0, 0, 100, 0).fadeProgress(100));
    }

    @Test void followCountsFromTheStartOfTheFadeAndShrinkingPullsIndicesBack() {
        // Cue a fades for 20 ticks and then follows after 40 more, so it advances at tick 60, not
        // 59.
        var p = program(new ShowCue("a", null, 20, 40, 0), cue("b", 0));
        var pb = new CuePlayback();
        pb.jump(p, 0, 0);
        assertFalse(pb.tick(p, 59));
        assertTrue(pb.tick(p, 60) && pb.current() == 1);
        assertFalse(pb.tick(p, 10_000)); // cue b does not follow
        // Shrinking the program to one cue pulls current back to 0, resets previous to LIVE and
        // zeroes the fade.
        pb.tick(program(cue("a", 10)), 10_001);
        assertEquals(List.of(0, CuePlayback.LIVE, 0), List.of(pb.current(), pb.previous(), pb.fadeTicks()));
    }

    @Test void layersBlendBottomToTopOnTheirTargets() {
        // Red covers all pixels; blue added at opacity 0.5 reaches only B's pixels, giving
        // 0xFF0080, while the disabled green layer is ignored.
        var look = cue("look", 0, solid(0xFF0000),
                solid(0x0000FF).withBlend(BlendMode.ADD).withOpacity(0.5).withGroup("g"),
                solid(0x00FF00).withEnabled(false));
        var p = live(look).withGroups(G);
        int m = 0xFF0080;
        assertArrayEquals(new int[] {0xFF0000, m, m, m, m, m},
                render(new ShowRenderer(), p, new CuePlayback(), 0, new SpotAttributes[1]));
    }

    @Test void blendModesWorkPerChannel() {
        int base = 0x804020, layer = 0x40C0FF;
        // ADD sums each channel and caps at 0xFF: 0x40 + 0xC0 would be 0x100.
        assertEquals(0xC0FFFF, BlendMode.ADD.apply(base, layer, 1));
        // MULTIPLY is a * b / 255 per channel: 0x40 * 0xC0 / 255 gives 0x30.
        assertEquals(0x203020, BlendMode.MULTIPLY.apply(base, layer, 1));
        assertEquals(0x80C0FF, BlendMode.MAX.apply(base, layer, 1));
        // SUBTRACT floors each channel at 0.
        assertEquals(0x400000, BlendMode.SUBTRACT.apply(base, layer, 1));
        assertEquals(base, BlendMode.MASK.apply(base, 0x0000FF, 1)); // brightest channel 255 keeps the base
        // MASK scales the base by the layer's brightest channel: 0x80 of 255 roughly halves
        // 0x804020 to 0x402010.
        assertEquals(0x402010, BlendMode.MASK.apply(base, 0x008000, 1));
        assertEquals(base, BlendMode.NORMAL.apply(base, layer, 0));
        assertEquals(0x000064, BlendMode.NORMAL.apply(0, 0xFF0000C8, 0.5)); // 200 at 0.5 gives 100, alpha dropped
    }

    @Test void centerOutMapsRankToDistanceFromTheMiddle() {
        var gradient = new EffectSpec(EffectType.GRADIENT, RgbColor.fromPacked(0xFF0000), RgbColor.fromPacked(0xFF), 1, 1, Easing.LINEAR);
        var p = live(ShowCue.of("c", ShowLayer.DEFAULT.withEffect(gradient).withMapping(CENTER_OUT).withGroup("g"))).withGroups(G);
        // Rank runs over the group's five pixels: 0, 0.25, 0.5, ... folded to 1, 0.5, 0, 0.5, 1.
        assertArrayEquals(new int[] {0, 0x0000FF, 0x800080, 0xFF0000, 0x800080, 0x0000FF},
                render(new ShowRenderer(), p, new CuePlayback(), 0, new SpotAttributes[1]));
    }

    @Test void cueChangesCrossfadeWithSmoothstepAndMasterDimsOnlyPixels() {
        // The beam's first value, 0.4, is the spot dimmer this cue drives.
        var beam = new BeamSpec(0.4, 0.2, 3, 0);
        var p = program(cue("red", 0, solid(0xFF0000)), cue("blue", 20, solid(0x0000FF).withBeam(beam)));
        var pb = new CuePlayback(); pb.jump(p, 0, 0); pb.jump(p, 1, 100);
        var r = new ShowRenderer(); var spots = new SpotAttributes[1];
        // Smoothstep of 0.25 is 3(0.0625) - 2(0.015625) = 0.15625, so red is 255 × 0.84375 ≈ 0xD7
        // and blue ≈ 0x28.
        assertEquals(0xD70028, render(r, p, pb, 105, spots)[0]); // progress 0.25 eases to 0.15625
        // The spot dimmer crossfades the same way from 1 toward 0.4.
        assertEquals(1 - 0.6 * 0.15625, spots[0].dimmer(), 1e-9);
        assertEquals(0x0000FF, render(r, p, pb, 120, spots)[0]);
        // Master 0.5 halves pixel colour but leaves the spot dimmer at 0.4.
        assertEquals(0x000080, render(r, p.withMaster(0.5), pb, 120, spots)[0]);
        assertEquals(0.4, spots[0].dimmer(), 1e-9);
    }

    @Test void spotLayersMoveAimAndShapeTheBeam() {
        var layer = solid(0).withMovement(new MovementSpec(CIRCLE, 0.5, 0, 0.2, 1, 0))
                .withFocus(A, new FocusPosition(0.1, -0.2)).withBeam(new BeamSpec(0.4, 0.2, 3, 0));
        var spots = new SpotAttributes[1];
        // The mark replaces the circle's centre (at beat 0: +size in pan); a plain layer above leaves spots alone.
        render(new ShowRenderer(), live(cue("s", 0, layer, solid(0))), new CuePlayback(), 0, spots);
        // The mark (0.1, -0.2) plus the circle's size 0.2 in pan gives 0.3; dimmer 0.4 comes from
        // the beam.
        assertArrayEquals(new double[] {0.3, -0.2, 0.4}, new double[] {spots[0].pan(), spots[0].tilt(), spots[0].dimmer()}, 1e-9);
        // Without movement a marked fixture holds still at the mark.
        var held = ShowCue.of("h", solid(0).withFocus(A, new FocusPosition(0.1, -0.2)));
        render(new ShowRenderer(), live(held), new CuePlayback(), 0, spots);
        assertEquals(0.1, spots[0].pan(), 1e-9);
    }

    @Test void layoutAddressesPixelsSpotsAndNormalisedPositions() {
        var layout = new ShowLayout(new UUID[] {A, B, C}, new int[] {3, 1, 2}, new double[] {-5, 0, 5},
                new double[] {2, 2, 2}, new double[3], new boolean[] {false, true, false});
        // First pixels are running sums of the counts 3, 1, 2, ending at the total of 6.
        assertArrayEquals(new int[] {0, 3, 4, 6}, new int[] {layout.firstPixel(0), layout.firstPixel(1),
                layout.firstPixel(2), layout.pixelCount()});
        // Pixel 5 falls in C's range 4–5; spot 0 is B, the first fixture flagged as a spot.
        assertEquals(2, layout.pixelFixture(5)); assertEquals(1, layout.spotFixture(0));
        // Pixel 3 is B at x 0, halfway across the -5..5 span.
        assertEquals(0.5, layout.spatialPosition(X, 3, 0));
        assertEquals(0.0, layout.spatialPosition(Y, 0, 0)); // a flat axis reads 0
        // Pixel 0 sits at the far edge of the layout, so it reads 1; B at the centre reads 0.
        assertEquals(1.0, layout.spatialPosition(RADIAL, 0, 0));
        assertEquals(0.0, layout.spatialPosition(RADIAL, 3, 0));
        assertEquals(0.5, layout.spatialPosition(ANGLE, 4, 0)); // the +X side
    }

    @Test void movementAddsMotionAroundTheBaseAndClampsAfter() {
        var circle = new MovementSpec(CIRCLE, 0.1, 0.2, 0.3, 1, 0);
        // At beat 0 the circle sits at base plus size in pan: 0.1 + 0.3 = 0.4.
        assertArrayEquals(new double[] {0.4, 0.2}, MovementEngine.position(circle, 0, 0, 1, 0), 1e-9);
        assertArrayEquals(new double[] {0.1, 0.5}, MovementEngine.position(circle, 1, 0, 1, 0), 1e-9); // 4 beats a cycle
        // With the last argument set to 1, fixture 1 of 4 starts a quarter cycle ahead, matching
        // fixture 0 one beat later.
        var spread = new MovementSpec(CIRCLE, 0.1, 0.2, 0.3, 1, 1); // ordinal 1 of 4 is a quarter ahead
        assertArrayEquals(MovementEngine.position(circle, 1, 0, 4, 0), MovementEngine.position(spread, 0, 1, 4, 0), 1e-9);
        var fan = new MovementSpec(FAN, 0, 0, 0.25, 1, 0);
        // FAN puts the last of three fixtures at +size in pan.
        assertEquals(0.25, MovementEngine.position(fan, 0, 2, 3, 0)[0], 1e-9);
        // 0.9 plus the sweep would pass 1, so the result is clamped to 1.
        assertEquals(1.0, MovementEngine.position(new MovementSpec(PAN_SWEEP, 0.9, 0, 0.5, 1, 0), 1, 0, 1, 0)[0]);
        assertArrayEquals(new double[] {0.1, 0.2},
                MovementEngine.position(new MovementSpec(HOLD, 0.1, 0.2, 1, 8, 1), 3, 2, 5, 9));
    }

    @Test void laserPatternsWrapGobosAndSpreadWithZoom() {
        // Indices wrap around the pattern list in both directions.
        assertEquals(List.of(LaserPattern.STARFIELD, LaserPattern.SINGLE), List.of(LaserPattern.of(-1), LaserPattern.of(8)));
        double half = Math.toRadians(35); // zoom 1; zoom is floored at 0.05
        assertArrayEquals(new double[] {0, half}, LaserPattern.FAN_3.beams(1, 0, 0)[2], 1e-12);
        // Zoom 0 is floored at 0.05, so the first beam spreads -0.05 of the half-angle.
        assertArrayEquals(new double[] {0, -half * 0.05}, LaserPattern.FAN_3.beams(0, 0, 0)[0], 1e-12);
    }
}
