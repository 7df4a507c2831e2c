/*
 * Boots with sodium, computercraft, veil and iris, lights one lamp green, turns coloured lighting
 * on at the controller and asks sodium's options for the VEIL_LEGACY backend. The light manager
 * must still resolve to off: no active backend, no Veil lights, an "off" diagnostic and no
 * vertex_buffer draws in a captured frame.
 */
package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;
import static dev.teldezo.client.render.RenderJobs.count;
import static dev.teldezo.client.render.RenderJobs.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.client.lighting.ColoredLightManager;

import foundry.veil.api.client.render.VeilRenderer;

import host.HostRunner;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23 with veil and iris loaded: Veil lights stay off, and AUTO rendering falls back from batching. */
class ColoredLightIrisTest {
    @TempDir
    static Path dir;

    @Test
    void irisKeepsVeilLightsOff() {
        HostRunner runner = HostScript.boot(dir, "--mods", "sodium,computercraft,veil,iris");
        RenderJobs.network(runner, 1);
        run(runner, "give rgb_lamp", "place 1 -61 3 up", "tick 5", "computer 0 -60 2 setEnabled true",
                "computer 0 -60 2 fill 0 255 0", "computer 0 -60 2 show", "computer 0 -60 2 setColoredLighting true",
                "options sodium experimental_colored_lighting on", "options sodium colored_light_backend VEIL_LEGACY", "tick 5");
        // Even with VEIL_LEGACY requested in the options, the resolved backend is OFF once iris is
        // loaded.
        assertEquals(ColoredLightManager.ActiveBackend.OFF, ColoredLightManager.activeBackend());
        assertEquals(0, VeilRenderer.hostInstance().getLightRenderer().hostLightCount());
        assertTrue(ColoredLightManager.diagnosticStatus().startsWith("Colored lighting off"), ColoredLightManager.diagnosticStatus());
        // Zero vertex_buffer submissions in the frame shows rendering did not take the batched
        // path.
        assertEquals(0, count(frame(runner, dir, "1 -58 8", "1 -60 3"), "vertex_buffer", ""));
    }
}
