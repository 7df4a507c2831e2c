/*
 * Boots the host with computercraft, checks the boot log reports no missing resources, then builds
 * a network, lights a lamp and a light pillar through computer commands and captures one rendered
 * frame. RenderJobs sets up the network, takes the frame and tallies quads per pixel by tint.
 */
package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;
import static dev.teldezo.client.render.RenderJobs.frame;
import static dev.teldezo.client.render.RenderJobs.pixelQuads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;

import host.HostRunner;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderRecorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4/J21: the shipped blockstates, models and textures load without a gap; plain fixture models carry their pixels' tints. */
class BlockModelsTest {
    @TempDir
    static Path dir;

    @Test
    void litLampAndPillarDrawTheirPixelColoursAndNoResourceIsMissing() {
        HostRunner runner = HostScript.boot(dir, "--mods", "computercraft");
        // The log line must read exactly "; missing 0"; the whole log is the failure message.
        assertTrue(runner.bootLog().contains("; missing 0\n"), runner.bootLog());
        RenderJobs.network(runner, 2);
        // Network order: the lamp is pixel 1, the pillar's four pixels are 2-5.
        run(runner, "give rgb_lamp", "place 1 -61 3 up", "give rgb_light_pillar", "place 2 -61 3 up", "tick 5",
                "computer 0 -60 2 setEnabled true", "computer 0 -60 2 fill 255 0 0", "computer 0 -60 2 setPixel 2 0 255 0",
                "computer 0 -60 2 setPixel 3 0 0 255", "computer 0 -60 2 setPixel 4 255 255 0", "computer 0 -60 2 show", "tick 3");
        List<RenderRecorder.Submission> frame = frame(runner, dir, "2 -58 8", "2 -60 3");
        // Fill makes every pixel red, then setPixel recolours pillar pixels 2 to 4 green, blue and
        // yellow; pixel 5 keeps the fill's red, so the pillar shows four colours at six quads each
        // and the lamp six red quads.
        assertEquals(Map.of("FF0000", 6), pixelQuads(frame, 1, 3));
        assertEquals(Map.of("00FF00", 6, "0000FF", 6, "FFFF00", 6, "FF0000", 6), pixelQuads(frame, 2, 3));
    }
}
