/*
 * Exercises the mod's client screens and payload handlers through one host runner started once in
 * a temporary directory. The world holds a smart-home controller with a redstone interface beside
 * it, and a screen controller driving a 3x2 wall of lamps. Tests open a block's menu with use and
 * press widgets by label through click, which reads the "screen" listing. They then check inspect
 * output, block entity getters or the saved client TOML. Payload tests send packets straight from
 * the client and tick once, so the server has handled them before state is compared.
 */
package dev.teldezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.domain.network.PixelAddress;
import dev.teldezo.network.ScreenLayout;
import dev.teldezo.network.SetRedstoneInterfacePayload;
import dev.teldezo.network.SetScreenTestPatternPayload;
import dev.teldezo.network.SetScreenTransformPayload;
import dev.teldezo.network.WorldNetworkScanner.PixelEndpoint;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14, J24 video rows and J25 driven through the screens' widgets as the runner does; the redstone and screen payload refusals. */
class ScreensMiscTest {
    /**
     * The runner writes config/teldezo-client.toml under this directory, which the warning and
     * video-options tests read back.
     */
    @TempDir
    static Path dir;
    static HostRunner runner;
    static final BlockPos INTERFACE = new BlockPos(0, -60, 1);
    static final BlockPos HOME = new BlockPos(0, -60, 2);
    static final BlockPos SCREEN = new BlockPos(0, -60, 5);

    /** Leaves the photosensitivity warning up (J25 answers it); the other jobs open their own screens over it. */
    @BeforeAll
    static void boot() {
        runner = HostScript.start(dir);
        // Smart home: controller, three cables, one lamp; the redstone interface beside the controller.
        run("give smart_home_controller", "place 0 -61 2 up", "give copper_rgb_cable 3", "place 1 -61 2 up",
                "place 2 -61 2 up", "place 3 -61 2 up", "give rgb_lamp", "place 4 -61 2 up",
                "give redstone_interface", "place 0 -61 1 up");
        // Screen controller: two rows of cables with a 3x2 wall of lamps on their south faces.
        run("give screen_controller", "place 0 -61 5 up", "give copper_rgb_cable 6", "place 1 -61 5 up", "place 2 -61 5 up", "place 3 -61 5 up",
                "place 1 -60 5 up", "place 2 -60 5 up", "place 3 -60 5 up", "give rgb_lamp 6");
        // Each cable column gets two lamps on its south faces, at y -60 and -59, which puts the
        // lamp wall at z 6 as colour reads it.
        for (int x = 1; x <= 3; x++) run("place " + x + " -60 5 south", "place " + x + " -59 5 south");
        home().setEnabled(true);
        controller(SCREEN).setEnabled(true);
        // Both controllers are switched on, and ten ticks let them scan their networks before any
        // test runs.
        run("tick 10");
    }

    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    static ControllerBlockEntity controller(BlockPos pos) {
        return (ControllerBlockEntity) runner.server().overworld().getBlockEntity(pos);
    }

    static ControllerBlockEntity home() {
        return controller(HOME);
    }

    static RedstoneInterfaceBlockEntity redstone() {
        return (RedstoneInterfaceBlockEntity) runner.server().overworld().getBlockEntity(INTERFACE);
    }

    /** The client colour of the lamp at x, y, z as the inspect line shows it. */
    static String colour(int x, int y, int z) {
        String out = run("inspect " + x + " " + y + " " + z);
        // Takes the first "#" and the six hex digits after it. If the inspect output has no "#",
        // indexOf is -1 and substring throws.
        return out.substring(out.indexOf("#"), out.indexOf("#") + 7);
    }

    static List<Object> state() {
        // Mode, inverted flag and target name packed in a list, so one assertEquals compares all
        // three before and after a payload.
        return List.of(redstone().mode(), redstone().inverted(), redstone().targetName());
    }

    /** The click command for the centre of the open screen's widget with that label. */
    static String click(String label) {
        // Matches widget lines shaped like [x,y wxh] "label"; Pattern.quote keeps labels with
        // spaces or symbols literal.
        Matcher m = Pattern.compile("\\[(\\d+),(\\d+) (\\d+)x(\\d+)] \"" + Pattern.quote(label) + "\"").matcher(run("screen"));
        // Fails with the label as message when no widget carries it, rather than clicking a wrong
        // place.
        assertTrue(m.find(), label);
        // Clicks the widget centre: a widget at [100,40 60x20] gives "click 130 50".
        return "click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2);
    }

    static void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
        // One tick lets the server handle the packet before the caller reads state.
        run("tick");
    }

    @Test
    void j25WarningThenTitle() throws Exception {
        // While the warning is unaccepted, asking for the title screen shows the warning instead.
        Minecraft.getInstance().setScreen(new TitleScreen());
        assertTrue(run("screen").contains("screen: WarningScreen"));
        run("key escape");
        assertTrue(run("screen").contains("screen: WarningScreen"), "Escape does not skip it");
        // Exit Game stops the runner and leaves the warning unaccepted.
        run("click 320 324");
        assertFalse(runner.running(), "Exit Game ends the runner");
        assertFalse(TeldeZoClientConfig.photosensitivityWarningAccepted());
        // The other button accepts, shows the title screen and saves acceptance to the TOML.
        assertTrue(run("click 320 298").contains("screen: TitleScreen"));
        assertTrue(Files.readString(dir.resolve("config/teldezo-client.toml")).contains("photosensitivityWarningAccepted = true"));
        // Once accepted, the title screen opens directly.
        Minecraft.getInstance().setScreen(new TitleScreen());
        assertTrue(run("screen").contains("screen: TitleScreen"));
    }

    @Test
    void j14ScreenControllerPatternsAndTransform() {
        // Opens the screen controller's menu, moves to its Screen tab and starts the RGB test
        // pattern.
        run("use 0 -60 5 up");
        run(click("Screen"));
        run(click("RGB Test"), "tick 10");
        // RGB test: red, green, blue columns west to east on both rows.
        for (int y = -60; y <= -59; y++) {
            assertEquals(List.of("#FF2020", "#20FF20", "#2040FF"), List.of(colour(1, y, 6), colour(2, y, 6), colour(3, y, 6)));
        }
        // A horizontal flip swaps the outer columns, so x1 turns blue and x3 red.
        run(click("Flip H"), "tick 10");
        assertEquals(List.of("#2040FF", "#FF2020"), List.of(colour(1, -60, 6), colour(3, -59, 6)), "flipped horizontally");
        // A quarter turn makes it 2 wide, 3 tall: with the flip, the top row is red, the bottom green.
        run(click("Rotate"), "tick 10");
        // A quarter turn swaps the 3x2 wall's dimensions to 2 wide by 3 tall.
        assertEquals(List.of(2, 3), List.of(controller(SCREEN).screenLayout().width(), controller(SCREEN).screenLayout().height()));
        assertEquals(List.of("#FF2020", "#20FF20"), List.of(colour(2, -59, 6), colour(2, -60, 6)));
        run(click("Grid Test"), "tick 10");
        assertEquals(List.of("#FFFFFF", "#101018"), List.of(colour(1, -59, 6), colour(2, -59, 6)), "grid test");
        run(click("Color Test"), "tick 10");
        // Only the stored pattern value and membership in four colours are checked, since the lamp
        // may show any of them.
        assertTrue(run("inspect 0 -60 5").contains("screen_test_pattern:0"));
        assertTrue(List.of("#FF0040", "#00D8FF", "#60FF40", "#8030FF").contains(colour(1, -60, 6)), "colour test");
        run("close");
    }

    @Test
    void j24VideoRowsSaveTheClientConfig() throws Exception {
        String rows = run("options video");
        assertTrue(rows.contains("\"Fixture Renderer: Auto\"") && rows.contains("\"Light Distance: 128 blocks\""), rows);
        // Clicks both sides of the first three option rows and drags the slider on the fourth;
        // each change must reach the TOML.
        run("click 240 46", "click 400 46", "click 240 71", "click 400 71", "click 240 96", "click 400 96",
                "drag 200 121 300 121");
        String saved = Files.readString(dir.resolve("config/teldezo-client.toml"));
        for (String line : List.of("rendererMode = \"BATCHED\"", "experimentalColoredLighting = true",
                "coloredLightBackend = \"GPU_VOLUME\"", "coloredLightQuality = \"HIGH\"", "coloredLightIntensity = 0.5",
                "coloredLightRange = 34", "coloredLightDistance = 475")) {
            assertTrue(saved.contains(line), line + " in\n" + saved);
        }
        run("close");
    }

    /** The redstone payload is taken only for the interface whose menu is open, with a known mode; names are trimmed to 48. */
    @Test
    void redstonePayloadRefusals() {
        run("use 0 -60 1 up");
        List<Object> before = state();
        // values().length is one past the last ordinal, so this mode is refused; the next packet
        // names HOME, not the interface, and is refused too.
        send(new SetRedstoneInterfacePayload(INTERFACE, RedstoneInterfaceMode.values().length, true, "x"));
        send(new SetRedstoneInterfacePayload(HOME, 1, true, "x"));
        assertEquals(before, state());
        // Mode 6 is taken as GROUP_ON. The name loses its leading spaces and is cut from 60
        // characters to 48.
        send(new SetRedstoneInterfacePayload(INTERFACE, 6, true, "  " + "g".repeat(60)));
        assertEquals(List.of(RedstoneInterfaceMode.GROUP_ON, true, "g".repeat(48)), state());
        run("close", "tick");
        List<Object> closed = state();
        // The same interface is refused once its menu is closed.
        send(new SetRedstoneInterfacePayload(INTERFACE, 7, true, "z"));
        assertEquals(closed, state(), "no menu open: refused");
    }

    /** Transform and test pattern: rotation 0..3, patterns 0..2, only on a screen controller whose menu is open. */
    @Test
    void screenPayloadRefusals() {
        run("use 0 -60 5 up");
        // A valid transform and pattern 1 are applied first, as the baseline the out-of-range
        // packets must not change.
        send(new SetScreenTransformPayload(SCREEN, 0, false, false));
        send(new SetScreenTestPatternPayload(SCREEN, 1));
        // Rotation 4 and pattern 3 are past the ranges 0..3 and 0..2 and are dropped, so rotation
        // 0, no flip and pattern 1 remain.
        send(new SetScreenTransformPayload(SCREEN, 4, true, true));
        send(new SetScreenTestPatternPayload(SCREEN, 3));
        String state = run("inspect 0 -60 5");
        // Trailing commas keep "screen_rotation:0" and "screen_test_pattern:1" from matching a
        // longer value.
        assertTrue(state.contains("screen_rotation:0,") && state.contains("screen_flip_h:0b") && state.contains("screen_test_pattern:1,"), state);
        // With the smart-home menu open, the HOME packet fails because HOME is not a screen
        // controller. The SCREEN packet fails because its menu is not the open one.
        run("close", "use 0 -60 2 up");
        send(new SetScreenTransformPayload(HOME, 1, true, false));
        send(new SetScreenTransformPayload(SCREEN, 1, true, false));
        assertTrue(run("inspect 0 -60 5").contains("screen_rotation:0,"), "another controller's menu is open");
        assertTrue(run("inspect 0 -60 2").contains("screen_rotation:0,"), "not a screen controller");
        run("close");
    }

    /** Layout: the largest flat group wins, a negative rotation counts from 4, and flips act after turning. */
    @Test
    void screenLayoutRules() {
        List<PixelEndpoint> endpoints = new java.util.ArrayList<>();
        // Three endpoints in a row at x 0..2 with network indexes 0..2, plus one lone endpoint far
        // away that forms the smaller group.
        for (int i = 0; i < 3; i++) endpoints.add(new PixelEndpoint(new PixelAddress(UUID.randomUUID(), 0), new BlockPos(i, 0, 0), 0, i));
        endpoints.add(new PixelEndpoint(new PixelAddress(UUID.randomUUID(), 0), new BlockPos(9, 9, 9), 0, 3));
        ScreenLayout flat = ScreenLayout.build(endpoints, 0, false, false);
        // The row of three wins, giving 3x1: cell (0,0) maps to index 0 and (2,0) to index 2, and
        // the lone endpoint is left out.
        assertEquals(List.of(3, 1, 0, 2), List.of(flat.width(), flat.height(), flat.networkIndex(0, 0), flat.networkIndex(2, 0)));
        // Rotation -1 counts as 3, turning the row into 1 wide by 3 tall, and the vertical flip
        // applies after the turn.
        ScreenLayout turned = ScreenLayout.build(endpoints, -1, false, true);
        assertEquals(List.of(1, 3, 0, 2), List.of(turned.width(), turned.height(), turned.networkIndex(0, 0), turned.networkIndex(0, 2)));
        // A cell outside the 1x3 layout maps to -1.
        assertEquals(-1, turned.networkIndex(1, 0));
        // No endpoints gives the shared EMPTY layout.
        assertEquals(ScreenLayout.EMPTY, ScreenLayout.build(List.of(), 0, false, false));
    }
}
