package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;
import static dev.teldezo.client.render.RenderJobs.count;
import static dev.teldezo.client.render.RenderJobs.frame;
import static dev.teldezo.client.render.RenderJobs.pixelQuads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.config.TeldeZoClientConfig;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.renderer.RenderRecorder;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J21 fixture pixels (block-state model + tint sources, batched renderer) and J24 the Sodium page. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FixturePixelsTest {
    @TempDir
    static Path dir;
    static HostRunner runner;

    @BeforeAll
    static void boot() throws Exception {
        // The game starts in Compatibility, as a player's saved settings may say.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/teldezo-client.toml"), "[renderer]\nrendererMode = \"COMPATIBILITY\"\n");
        runner = HostScript.boot(dir, "--mods", "sodium,computercraft");
        RenderJobs.network(runner, 7);
        // strip, panel, an L of string lights (bend at 5 -60 3: arms east and south), a filled profile;
        // string lights at 8 -60 2 bent east over a hole's edge (outside port), a panel wall in their block
        run(runner, "give surface_strip", "place 1 -61 3 up", "give rgb_panel", "place 3 -61 3 up",
                "give rgb_string_lights 3", "place 5 -61 3 up", "place 6 -61 3 up", "place 5 -61 4 up",
                "give iron_led_profile", "place 7 -61 1 up", "give surface_strip", "use 7 -60 1 up",
                "set 9 -61 2 minecraft:air", "set 8 -60 1 minecraft:stone", "give rgb_string_lights 2", "place 8 -61 2 up",
                "place 8 -61 2 east", "give rgb_panel", "place 8 -60 1 south", "tick 5",
                "computer 0 -60 2 setEnabled true", "computer 0 -60 2 fill 255 0 0",
                // the bend's four pixels (25-28 in network order): red, green, blue, yellow; 48 (tint 3 at 8 -60 2) green
                "computer 0 -60 2 setPixel 26 0 255 0", "computer 0 -60 2 setPixel 27 0 0 255",
                "computer 0 -60 2 setPixel 28 255 255 0", "computer 0 -60 2 setPixel 48 0 255 0", "computer 0 -60 2 show", "tick 3");
    }

    @Test
    @Order(1)
    void compatibilityDrawsPixelsThroughTheModelAndTintSources() {
        run(runner, "options sodium renderer_mode COMPATIBILITY");
        List<RenderRecorder.Submission> frame = frame(runner, dir, "4 -57 9", "4 -60 2.5");
        assertEquals(0, count(frame, "vertex_buffer", ""));
        assertEquals(Map.of("FF0000", 8), pixelQuads(frame, 1, 3));
        assertEquals(Map.of("FF0000", 16), pixelQuads(frame, 3, 3));
        assertEquals(Map.of("FF0000", 8), pixelQuads(frame, 7, 1));
        // Both arms are positive, so each shows pixels 3 and 4; the corner takes the inner pixel (3, blue).
        assertEquals(Map.of("0000FF", 3, "FFFF00", 2), pixelQuads(frame, 5, 3));
        // The east bridge takes the string lights' outer pixel (tint 3), as do that pixel and the panel's cell 3.
        assertEquals(Map.of("00FF00", 4, "FF0000", 19), pixelQuads(frame, 8, 2));
    }

    @Test
    @Order(2)
    void batchedModeDrawsThroughTheBatchedRendererAndFollowsColourChanges() {
        run(runner, "options sodium renderer_mode BATCHED");
        List<RenderRecorder.Submission> frame = frame(runner, dir, "4 -57 9", "4 -60 2.5");
        RenderRecorder.Submission batch = frame.stream().filter(s -> s.kind().equals("vertex_buffer")).findFirst().orElseThrow();
        assertEquals("teldezo:batched_fixture", batch.renderType());
        assertEquals((8 + 16 + 5 + 4 + 4 + 8 + 23 + 4) * 4, batch.vertices().size());
        // The batched pixels are not drawn a second time as tinted quads in the block model.
        assertEquals(0, frame.stream().filter(s -> s.kind().equals("block_model") && s.tintIndex() >= 0).count());
        run(runner, "computer 0 -60 2 fill 0 0 255", "computer 0 -60 2 show", "tick 3");
        frame = frame(runner, dir, "4 -57 9", "4 -60 2.5");
        assertEquals("[0000FF]", RenderJobs.colours(frame).get("vertex_buffer teldezo:batched_fixture @ -").toString());
        run(runner, "options sodium renderer_mode AUTO");
    }

    /** On a south-facing wall the face's u runs toward -x: a bend's east arm still lies east, its pixels running toward +x. */
    @Test
    @Order(3)
    void wallStripArmsLieOnTheirOwnSideAndRunTowardPositiveX() {
        run(runner, "options sodium renderer_mode COMPATIBILITY", "set 4 -60 19 minecraft:stone", "set 5 -60 19 minecraft:stone",
                "set 4 -59 19 minecraft:stone", "give surface_strip 3", "place 4 -60 19 south", "place 5 -60 19 south",
                "place 4 -59 19 south", "tick 3");
        List<RenderRecorder.Submission> frame = frame(runner, dir, "4.5 -59.5 24", "4.5 -59.5 20");
        // The east arm's pixels (centre row, y 8/16) by x in sixteenths: tints 4..7 from x 9 to 15.
        Map<Long, Integer> eastArm = new TreeMap<>();
        for (RenderRecorder.Submission s : frame) {
            if (s.kind().equals("block_model") && s.tintIndex() >= 0 && s.origin().equals(new BlockPos(4, -60, 20))
                    && Math.round(16 * s.vertices().stream().mapToDouble(v -> v.y()).average().orElseThrow()) == 8) {
                eastArm.put(Math.round(16 * s.vertices().stream().mapToDouble(v -> v.x()).average().orElseThrow()), s.tintIndex());
            }
        }
        assertEquals(Map.of(9L, 4, 11L, 5, 13L, 6, 15L, 7), eastArm);
        run(runner, "options sodium renderer_mode AUTO");
    }

    @Test
    void everySodiumOptionReadsAndWritesTheClientConfigAndNotifiesFixtures() throws Exception {
        AtomicInteger notified = new AtomicInteger();
        FixtureVisualUpdateDispatcher.addSettingsListener(notified::incrementAndGet);
        assertTrue(run(runner, "options sodium").contains("teldezo:colored_light_distance \"Light Distance\" = 128 blocks"));
        run(runner, "options sodium renderer_mode COMPATIBILITY", "options sodium experimental_colored_lighting on",
                "options sodium colored_light_backend GPU_VOLUME", "options sodium colored_light_quality HIGH",
                "options sodium colored_light_intensity 40", "options sodium colored_light_range 32",
                "options sodium colored_light_distance 200");
        assertEquals(7, notified.get());
        assertEquals(TeldeZoClientConfig.RendererMode.COMPATIBILITY, TeldeZoClientConfig.rendererMode());
        assertTrue(TeldeZoClientConfig.experimentalColoredLightingEnabled());
        assertEquals(TeldeZoClientConfig.ColoredLightBackend.GPU_VOLUME, TeldeZoClientConfig.coloredLightBackend());
        assertEquals(TeldeZoClientConfig.ColoredLightQuality.HIGH, TeldeZoClientConfig.coloredLightQuality());
        assertEquals(0.4, TeldeZoClientConfig.coloredLightIntensity(), 1e-9);
        assertEquals(32, TeldeZoClientConfig.coloredLightRange());
        assertEquals(200, TeldeZoClientConfig.coloredLightDistance());
        String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve("teldezo-client.toml"));
        assertTrue(toml.contains("coloredLightRange = 32") && toml.contains("rendererMode = \"COMPATIBILITY\""), toml);
        run(runner, "options sodium renderer_mode AUTO", "options sodium experimental_colored_lighting off");
    }
}
