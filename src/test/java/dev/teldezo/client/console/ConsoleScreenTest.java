/*
 * Drives the show console through one host runner that is booted once for the class, the way the
 * runner drives a player: each test builds its own controller rig, opens the console, then clicks,
 * drags, types and ticks, and reads the server-side controller entity to see what the edits did.
 * The static runner and rig counter are the shared state; because the world is never reset, every
 * rig goes to a fresh x position. After each test any open screen is closed so the next open
 * starts from the world. The last tests send payloads directly to check refusals and compare the
 * picker's HSV conversion with RgbColor.
 */
package dev.teldezo.client.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.show.BlendMode;
import dev.teldezo.domain.show.ShowGroup;
import dev.teldezo.domain.show.ShowLayer;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.network.ControllerSettingsPayload;
import dev.teldezo.network.ShowCommandPayload;
import dev.teldezo.network.ShowUpdatePayload;

import host.HostRunner;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J13: the show console driven through its widgets as the runner does (GUI 640x360: the page box
 * starts at 88,42; the sidebar buttons at x 54), checking the controller on the server; then the
 * payload refusals and the colour picker's rule.
 */
class ConsoleScreenTest {
    @TempDir
    static Path dir;
    static HostRunner runner;
    /**
     * Number of rigs built so far; open multiplies it by six for the controller's x, so one rig's
     * blocks (x to x+4) never touch the next: 0, 6, 12 and so on.
     */
    static int rigs;

    /**
     * Booted once, not per test, so blocks placed by one test stay in the world for the rest.
     */
    @BeforeAll
    static void boot() {
        runner = HostScript.start(dir);
    }

    /**
     * Closes a screen left open, with a tick after the close, so the next test's use click opens a
     * console rather than acting on an old screen.
     */
    @AfterEach
    void closeScreen() {
        if (Minecraft.getInstance().screen != null) run("close", "tick");
    }

    /**
     * Returns the runner's text output, which tests search for screen names and drawn labels.
     */
    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    /** A controller with three cables east, a lamp at the end and two spotlights beside them; its console opened. */
    static ControllerBlockEntity open(String controller) {
        int x = 6 * rigs++;
        run("give " + controller, "place " + x + " -61 2 up", "give copper_rgb_cable 3");
        for (int i = 1; i <= 3; i++) run("place " + (x + i) + " -61 2 up");
        // The lamp ends the cable line at x+4 on row z 2; the moving head and par can sit on rows
        // z 3 and z 1 beside the cables, giving three fixtures for the stage tests.
        run("give rgb_lamp", "place " + (x + 4) + " -61 2 up", "give rgb_moving_head", "place " + (x + 2) + " -61 3 up",
                "give rgb_par_can", "place " + (x + 3) + " -61 1 up", "tick 2");
        // Asserted here so a rig that fails to open stops the test before its clicks land anywhere
        // else.
        assertTrue(run("use " + x + " -60 2 up").contains("screen: ShowConsoleScreen"));
        // The controller entity is one block above the -61 placement target, since blocks are
        // placed on its up face.
        return (ControllerBlockEntity) runner.server().overworld().getBlockEntity(new BlockPos(x, -60, 2));
    }

    /**
     * Reads the server's live program, so it sees only edits the console has already sent.
     */
    static ShowLayer layer(ControllerBlockEntity c, int index) {
        return c.showProgram().live().layers().get(index);
    }

    @Test
    void headerPowerBpmMasterBlackoutAndEditsBeforeClose() {
        ControllerBlockEntity c = open("show_controller");
        // The menu's data follows the screen's opening; the first frame shows the controller's values.
        String header = run("screen");
        assertTrue(header.contains("\"OFF\"") && header.contains("\"BPM 120\""), header);
        // After these clicks the controller must be on with a master strictly between 0 and 1, so
        // the blackout check below has a value to restore.
        run("click 591 24", "drag 480 24 460 24", "tick 6");
        assertTrue(c.enabled());
        double master = c.showProgram().master();
        assertTrue(master > 0 && master < 1, "master " + master);
        // The first blackout click drops master to exactly 0; the second brings back the earlier
        // value to within 1e-9, not a default.
        run("click 537 24", "tick 2");
        assertEquals(0.0, c.showProgram().master());
        run("click 537 24", "tick 2");
        assertEquals(master, c.showProgram().master(), 1e-9);
        // The BPM fader waits 5 quiet ticks; closing at once must still send it.
        run("drag 360 24 330 24", "close", "tick 3");
        assertEquals(140, c.beatsPerMinute());
    }

    @Test
    void liveLayersColoursEffectsBlendMovementAndBeam() {
        ControllerBlockEntity c = open("show_controller");
        // Adding a layer gives two, so index 0 below is a layer the test can disable without
        // emptying the program.
        run("click 54 51", "click 100 336", "tick 5");
        assertEquals(2, c.showProgram().live().layers().size());
        // The row's enable swatch is not a widget: the click must reach the page.
        run("click 96 92", "click 150 70", "click 181 336", "tick 5");
        assertFalse(layer(c, 0).enabled());
        assertEquals(EffectType.SPARKLE, layer(c, 0).effect().type());
        run("click 154 336", "click 244 50", "click 240 72", "click 460 93", "click 314 72", "click 416 125", "tick 5");
        assertEquals(0xFF2020, layer(c, 0).effect().primary().packed());
        assertEquals(0x2040FF, layer(c, 0).effect().secondary().packed());
        run("click 326 50", "click 270 129", "click 306 190", "click 300 210", "tick 5");
        assertEquals(EffectType.COMET, layer(c, 0).effect().type());
        assertEquals(2.0, layer(c, 0).effect().speed(), 0.05);
        run("click 408 50", "click 270 100", "tick 5");
        assertEquals(BlendMode.MAX, layer(c, 0).blend());
        run("click 490 50", "click 400 72", "click 460 94", "click 572 50", "click 400 72", "click 311 160", "tick 5");
        assertEquals("CIRCLE", layer(c, 0).movement().type().name());
        assertEquals(3, layer(c, 0).beam().gobo());
    }

    @Test
    void cuesRecordRenameTimingTransportJumpAndDelete() {
        ControllerBlockEntity c = open("show_controller");
        // Two record clicks give two cues; the last click selects a cue row so the name and timing
        // fields below edit it.
        run("click 54 72", "click 445 102", "click 445 102", "tick 5", "click 150 65");
        assertEquals(2, c.showProgram().cues().size());
        // Typing into the name box: the inventory key 'e' is a letter there, not a close.
        String typed = run("click 500 140", "type X e", "click 500 300");
        assertFalse(typed.contains("screen: none"), typed);
        run("click 400 162", "click 500 220", "tick 5");
        // The typed text is appended to the default name, and the 'e' stays in it, which shows the
        // key went to the box.
        assertEquals("Cue 1X e", c.showProgram().cues().get(0).name());
        assertEquals(17, c.showProgram().cues().get(0).fadeTicks());
        assertFalse(c.showProgram().loop());
        run("key space", "tick 2");
        // Space starts playback at cue 0; the stop click returns to -1; a double click on the
        // second row jumps straight to index 1.
        assertEquals(0, c.cuePlayback().current());
        run("click 558 80", "tick 2");
        assertEquals(-1, c.cuePlayback().current());
        run("click 150 81", "click 150 81", "tick 2");
        assertEquals(1, c.cuePlayback().current(), "double click jumps");
        run("click 558 120", "tick 5");
        assertEquals(1, c.showProgram().cues().size());
    }

    @Test
    void stageRubberBandAndGroups() {
        ControllerBlockEntity c = open("show_controller");
        // The map is not a widget: a drag over it picks the three fixtures.
        run("click 54 93", "drag 100 70 470 340", "click 540 50", "type Front", "click 550 68", "tick 5");
        assertEquals(3, c.showProgram().groups().get(0).fixtures().size());
        run("click 255 231", "click 582 318", "tick 5");
        assertEquals(2, c.showProgram().groups().get(0).fixtures().size());
        run("click 540 90", "click 283 175", "click 150 50", "click 550 336", "tick 5");
        assertTrue(c.showProgram().groups().isEmpty());
    }

    /** A nameless group made after a deletion takes a default name no group holds, so it replaces none. */
    @Test
    void aDefaultGroupNameReplacesNoGroup() {
        ControllerBlockEntity c = open("show_controller");
        // Two saves make Group 1 and Group 2 and Group 1 is deleted; counting the one remaining
        // group would give Group 2 again, so the expected Group 3 shows the default skips held
        // names.
        run("click 54 93", "drag 100 70 470 340", "click 550 68", "click 550 68", "click 540 90", "click 550 336", "click 550 68", "tick 5");
        assertEquals(List.of("Group 2", "Group 3"), c.showProgram().groups().stream().map(ShowGroup::name).toList());
    }

    @Test
    void networkDebugResyncLightingAndScreenPages() {
        ControllerBlockEntity c = open("show_controller");
        String pages = run("screen");
        // A show controller's sidebar lists neither page; they are opened below only on a screen
        // controller with the client flag on.
        assertFalse(pages.contains("\"Lighting\"") || pages.contains("\"Screen\""), pages);
        run("click 54 114", "click 445 334", "click 559 334", "tick 3");
        assertTrue(c.debugMode());
        run("close", "tick");
        // The client flag is set before opening and cleared in finally, so a failed assertion
        // cannot leave it on for later tests.
        TeldeZoClientConfig.setExperimentalColoredLighting(true);
        try {
            c = open("screen_controller");
            run("click 54 135", "click 300 68", "tick 2");
            assertTrue(c.coloredLightingEnabled());
            run("click 54 156", "click 150 80", "tick 2", "click 350 102", "tick 2");
            // Read back through inspect on the block, so the rotation and test pattern are checked
            // in the saved block data rather than in the console.
            assertTrue(runner.run("inspect " + c.getBlockPos().getX() + " -60 2").contains("screen_rotation:1,"));
            assertTrue(runner.run("inspect " + c.getBlockPos().getX() + " -60 2").contains("screen_test_pattern:1,"));
        } finally {
            TeldeZoClientConfig.setExperimentalColoredLighting(false);
        }
    }

    @Test
    void serverRefusesSettingsAndShowsFromClosedOrBadPayloads() {
        ControllerBlockEntity c = open("show_controller");
        BlockPos pos = c.getBlockPos();
        // Both payloads arrive while the console is open, yet the controller stays off and no cue
        // plays.
        ClientPacketDistributor.sendToServer(new ControllerSettingsPayload(pos, true, 500, false, false, false));
        ClientPacketDistributor.sendToServer(new ShowCommandPayload(pos, 9, 0));
        run("tick");
        assertFalse(c.enabled());
        assertEquals(-1, c.cuePlayback().current());
        run("close", "tick");
        ShowProgram before = c.showProgram();
        // After close, an otherwise well-formed update setting master to 0 must be ignored; the
        // record equality shows the whole program unchanged.
        ClientPacketDistributor.sendToServer(new ShowUpdatePayload(pos, ShowNbt.save(before.withMaster(0.0))));
        run("tick");
        assertEquals(before, c.showProgram(), "no menu open: refused");
    }

    /** RgbColor.hsv (the picker's way back to RGB) inverts the picker's own toHsv. */
    @Test
    void pickerHsvRoundTripsThroughRgbColor() {
        // One colour in each of the six hue sextants plus a grey, which has zero saturation and so
        // an undefined hue.
        int[][] colors = {{255, 128, 0}, {128, 255, 0}, {0, 255, 128}, {0, 128, 255}, {128, 0, 255}, {255, 0, 128},
                {200, 200, 200}};
        for (int[] c : colors) {
            float[] hsv = ColorPicker.toHsv(c[0], c[1], c[2]);
            // Exact equality means the round trip returns the same integers with no rounding drift
            // in any sextant.
            assertEquals(new RgbColor(c[0], c[1], c[2]), RgbColor.hsv(hsv[0], hsv[1], hsv[2]));
        }
        assertEquals(RgbColor.hsv(0.25f, 1, 1), RgbColor.hsv(1.25f, 1, 1)); // hue is in turns
        assertEquals(RgbColor.WHITE, RgbColor.hsv(0.3f, -1, 2)); // saturation and value clamp to 0..1
    }
}
