package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;
import static dev.teldezo.client.render.RenderJobs.count;
import static dev.teldezo.client.render.RenderJobs.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.client.SpotlightLights;

import host.HostRunner;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderRecorder;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22: each spotlight kind draws body, beam and pool in its colour; aim and beam settings change what is drawn. */
class SpotlightRenderTest {
    @TempDir
    static Path dir;

    @Test
    void spotlightsDrawInColourAndFollowAimAndBeamSettings() {
        HostRunner runner = HostScript.boot(dir, "--mods", "computercraft");
        RenderJobs.network(runner, 7);
        run(runner, "give rgb_moving_head", "place 1 -61 3 up", "give rgb_beam_light", "place 3 -61 3 up",
                "give rgb_par_can", "place 5 -61 3 up", "give rgb_laser", "place 7 -61 3 up", "tick 5",
                "computer 0 -60 2 setEnabled true", "computer 0 -60 2 fill 255 0 0", "computer 0 -60 2 show",
                "computer 0 -60 2 setColoredLighting true", "tick 3");
        List<RenderRecorder.Submission> home = frame(runner, dir, "4 -58 12", "4 -60 3");
        Map<String, java.util.TreeSet<String>> colours = RenderJobs.colours(home);
        for (int x : new int[] {1, 3, 5, 7}) {
            assertEquals("[FF0000]", colours.get("custom_geometry teldezo_spotlight_beam @ " + x + " -60 3").toString(), "beam " + x);
        }
        assertEquals(24, count(home, "submitted_model", "solid_moving_block"));
        // Lens glows only: pointing into open sky, no kind draws a pool (the laser's own housing does not stop its beam).
        long pools = count(home, "custom_geometry", "teldezo_spotlight_glow");
        assertEquals(4, pools);

        // The point wand aims the moving lights at the floor: more glow (pools) is drawn and lit blocks are recorded.
        assertTrue(run(runner, "give point_wand", "use 0 -60 2 up", "use 1 -61 8 up", "tick 20").contains("Aimed 3 lights"));
        List<RenderRecorder.Submission> aimed = frame(runner, dir, "4 -58 12", "4 -60 3");
        assertTrue(count(aimed, "custom_geometry", "teldezo_spotlight_glow") > pools);
        Map<BlockPos, Integer> lit = new HashMap<>();
        SpotlightLights.forEach(lit::put);
        assertTrue(lit.containsKey(new BlockPos(1, -60, 8)), lit.toString());

        // Console beam tab: beam control on, dimmer 50 %, zoom up, gobo 3 (also the laser's pattern).
        long beams = count(aimed, "custom_geometry", "teldezo_spotlight_beam");
        run(runner, "give rgb_remote", "use 0 -60 2 up", "use", "tick", "click 572 50", "click 409 72", "click 409 94",
                "click 573 112", "click 311 160", "close", "tick 10");
        List<RenderRecorder.Submission> beam = frame(runner, dir, "4 -58 12", "4 -60 3");
        assertTrue(count(beam, "custom_geometry", "teldezo_spotlight_glow_3") > 0);
        assertTrue(count(beam, "custom_geometry", "teldezo_spotlight_beam") > beams + 10);
        // Dimmer 50 %: the beam light's colour is halved.
        var before = RenderJobs.colours(aimed).get("custom_geometry teldezo_spotlight_beam @ 3 -60 3");
        var after = RenderJobs.colours(beam).get("custom_geometry teldezo_spotlight_beam @ 3 -60 3");
        assertEquals("[FF5014]", before.toString());  // the live look the wand's aim started
        assertEquals("[80280A]", after.toString());

        // Strobe 100 % (12 Hz, open 30 %): beams and pools are drawn in 2 of every 5 ticks, nothing but the bodies otherwise.
        run(runner, "use", "tick", "click 572 50", "click 613 130", "close", "tick 10");
        int open = 0;
        for (int i = 0; i < 5; i++) {
            run(runner, "tick");
            if (count(frame(runner, dir, "4 -58 12", "4 -60 3"), "custom_geometry", "teldezo_spotlight") > 0) open++;
        }
        assertEquals(2, open);
    }

    @Test
    void beamAndPoolAreDrawnWithTheirFixtureBehindThePlayer() {
        HostRunner runner = HostScript.boot(dir.resolve("behind"), "--mods", "computercraft");
        RenderJobs.network(runner, 1);
        run(runner, "give rgb_moving_head", "place 1 -61 3 up", "tick 5", "computer 0 -60 2 setEnabled true",
                "computer 0 -60 2 fill 255 0 0", "computer 0 -60 2 show", "give point_wand", "use 0 -60 2 up", "use 1 -61 10 up", "tick 20");
        // Past the moving head, facing the pool it throws on the floor ahead: beam and pool as seen from in front of it.
        List<RenderRecorder.Submission> ahead = frame(runner, dir, "1 -60 6", "1 -61 12");
        assertEquals(2, count(ahead, "custom_geometry", "teldezo_spotlight_beam"));
        assertEquals(2, count(ahead, "custom_geometry", "teldezo_spotlight_glow"));
    }
}
