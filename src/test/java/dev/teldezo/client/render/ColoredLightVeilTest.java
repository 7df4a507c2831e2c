/*
 * Boots a host world with sodium, computercraft and veil loaded, builds a three-cable network with
 * a surface strip and an RGB lamp, and lights both green. It then steps the Sodium
 * colored-lighting options and checks which backend is active after each step. The GPU volume
 * backend draws one volume holding two sources, and Veil legacy makes point lights. Turning the
 * option off removes those lights. Each step relies on the option state left by the one before.
 */
package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;
import static dev.teldezo.client.render.RenderJobs.count;
import static dev.teldezo.client.render.RenderJobs.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.client.lighting.ColoredLightManager;
import dev.teldezo.client.lighting.GpuVolumeColoredLightRenderer;

import foundry.veil.api.client.render.VeilRenderer;

import host.HostRunner;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23 with veil loaded: backend choice, GPU volume sources, Veil point lights that follow lit fixtures and are freed. */
class ColoredLightVeilTest {
    @TempDir
    static Path dir;

    @Test
    void backendsFollowTheOptionAndLitFixtures() {
        HostRunner runner = HostScript.boot(dir, "--mods", "sodium,computercraft,veil");
        RenderJobs.network(runner, 3);
        run(runner, "give surface_strip", "place 1 -61 3 up", "give rgb_lamp", "place 3 -61 3 up", "tick 5",
                "computer 0 -60 2 setEnabled true", "computer 0 -60 2 fill 0 255 0", "computer 0 -60 2 show",
                "computer 0 -60 2 setColoredLighting true");
        // The controller's own colored-lighting flag is on, but the experimental Sodium option is
        // still off, so no backend runs yet.
        assertEquals(ColoredLightManager.ActiveBackend.OFF, ColoredLightManager.activeBackend());
        run(runner, "options sodium experimental_colored_lighting on", "options sodium colored_light_backend GPU_VOLUME", "tick 5");
        // Both fixtures go into a single volume submission; the source count below confirms it
        // holds two.
        assertEquals(1, count(frame(runner, dir, "2 -58 9", "2 -60 3"), "custom_geometry", "teldezo_colored_light_volume"));
        assertEquals(2, GpuVolumeColoredLightRenderer.sourceCount());
        assertTrue(ColoredLightManager.diagnosticStatus().startsWith("Colored lighting: GPU volume, 2 sources"));

        // The range of 32 set here is checked below as the point light's radius.
        run(runner, "options sodium colored_light_backend VEIL_LEGACY", "options sodium colored_light_range 32", "tick 5");
        assertEquals("Colored lighting: Veil point lights", ColoredLightManager.diagnosticStatus());
        var lights = VeilRenderer.hostInstance().getLightRenderer().hostLights();
        assertEquals(1, lights.size());  // the strip and the lamp two blocks apart form one cluster
        String light = lights.get(0).hostDescribe();
        // An x of 2.50 is the midpoint of the strip's block centre (1.5) and the lamp's (3.5); the
        // colour comes from the green fill.
        assertTrue(light.contains("pos=(2.50, ") && light.contains("color=(0.000, 1.000, 0.000) radius=32.0"), light);

        run(runner, "options sodium experimental_colored_lighting off", "tick 5");
        // Switching the option off must free every Veil light, not just stop updating them.
        assertEquals(0, VeilRenderer.hostInstance().getLightRenderer().hostLightCount());
        assertTrue(ColoredLightManager.diagnosticStatus().startsWith("Colored lighting off"));
    }
}
