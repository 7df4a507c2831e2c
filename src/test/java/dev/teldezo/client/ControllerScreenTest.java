package dev.teldezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.network.SetControllerStatePayload;

import host.HostRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: ControllerScreen on a smart-home controller, driven through its widgets as the runner does. */
class ControllerScreenTest {
    @TempDir
    static Path dir;
    static HostRunner runner;
    static final BlockPos HOME = new BlockPos(0, -60, 2);

    /** Controller, three cables and a lamp; a remote bound to it opens the screen; the lighting tab is on. */
    @BeforeAll
    static void boot() {
        runner = HostScript.start(dir);
        TeldeZoClientConfig.EXPERIMENTAL_COLORED_LIGHTING.set(true);
        run("give smart_home_controller", "place 0 -61 2 up", "give copper_rgb_cable 3", "place 1 -61 2 up",
                "place 2 -61 2 up", "place 3 -61 2 up", "give rgb_lamp", "place 4 -61 2 up", "tick 1",
                "give rgb_remote", "use 0 -60 2 up");
    }

    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    /** Opens the screen with the remote, on the Output tab (six tabs: Output at x 152). */
    static void open() {
        assertTrue(run("use").contains("ControllerScreen"));
        run("click 152 80");
    }

    @AfterEach
    void closeScreen() {
        if (!runner.run("screen").contains("none")) run("close");
    }

    static ControllerBlockEntity home() {
        return (ControllerBlockEntity) runner.server().overworld().getBlockEntity(HOME);
    }

    static String nbt() {
        return run("inspect 0 -60 2");
    }

    /** Power is the first click: the widgets hold the controller's colour, not the zeros of the menu before its first sync. */
    @Test
    void outputSlidersPresetsAndApplySetTheColourAndFixturesFollow() {
        home().setColor(new RgbColor(255, 80, 20));
        home().setEnabled(false);
        open();
        run("click 488 56", "tick 1");
        assertTrue(home().enabled());
        assertEquals(new RgbColor(255, 80, 20), home().color());
        run("click 212 118", "click 334 145", "click 134 172", "tick 5");
        assertEquals(new RgbColor(99, 255, 0), home().color());
        run("click 247 221", "tick 5");
        assertEquals(new RgbColor(255, 147, 41), home().color());
        assertTrue(run("inspect 4 -60 2").contains("client colours (tints 0-15): #FF9329x16"));
        run("click 134 118", "click 401 185", "tick 1");
        assertEquals(new RgbColor(0, 147, 41), home().color(), "Apply sends without the debounce");
    }

    /** Rainbow picked in the effect grid, then BPM, speed, width and easing set, is the controller's saved program. */
    @Test
    void effectsGridBpmSpeedWidthAndEasingSetTheProgram() {
        open();
        run("click 219 80", "click 289 118", "click 206 203", "click 232 227", "click 282 249", "click 393 227", "tick 5");
        assertTrue(nbt().contains("effect:\"RAINBOW\",bpm:160,program_speed:2.0d,program_width:0.75"), nbt());
        assertTrue(nbt().contains("program_easing:\"LINEAR\""));
    }

    @Test
    void networkRescanAndLightingTabReachTheController() {
        home().setColoredLightingEnabled(false);
        open();
        // A lamp set beside the cables after the last scan: the Rescan button makes the controller see it at once.
        run("click 285 80", "tick 1", "set 3 -60 3 teldezo:rgb_lamp", "tick 1");
        int before = home().pixelCount();
        run("click 388 262", "tick 2");
        assertTrue(home().pixelCount() > before, "rescanned");
        run("set 3 -60 3 minecraft:air");
        assertTrue(run("click 483 80", "screen").contains("Colored light from this controller: Off"));
        run("click 286 195", "tick 1");
        assertTrue(home().coloredLightingEnabled());
    }

    /** Reset on the Lighting tab writes the defaults to the client config at once, after a saved 50 % / 4. */
    @Test
    void lightingResetIsSaved() throws IOException {
        open();
        run("click 483 80", "click 236 132", "click 130 165", "tick 25");
        String toml = Files.readString(dir.resolve("config/teldezo-client.toml"));
        assertTrue(toml.contains("coloredLightIntensity = 0.5\n") && toml.contains("coloredLightRange = 4\n"), toml);
        run("click 397 148");
        toml = Files.readString(dir.resolve("config/teldezo-client.toml"));
        assertTrue(toml.contains("coloredLightIntensity = 0.12") && toml.contains("coloredLightRange = 24"), toml);
    }

    /** A slider edit still in its 4-tick debounce goes out when the screen closes. */
    @Test
    void anEditInTheLastTicksBeforeCloseReachesTheServer() {
        home().setColor(new RgbColor(255, 80, 20));
        open();
        run("click 134 118", "close", "tick 1");
        assertEquals(new RgbColor(0, 80, 20), home().color());
    }

    /** The server refuses out-of-range values (a zero BPM) and any state without this controller's menu open. */
    @Test
    void controllerStateOutOfRangeOrWithoutTheMenuIsRefused() {
        home().setColor(new RgbColor(255, 80, 20));
        open();
        send(0, 0);
        run("close");
        send(0, 120);
        assertEquals(new RgbColor(255, 80, 20), home().color());
    }

    static void send(int red, int bpm) {
        ClientPacketDistributor.sendToServer(new SetControllerStatePayload(HOME, red, 0, 0, true, 0, bpm, false, false,
                false, 1.0F, 0.18F, 0), new CustomPacketPayload[0]);
        run("tick 1");
    }
}
