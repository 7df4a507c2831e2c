/*
 * Boots one scripted host game and checks controller networks against it. Before boot, a server
 * config file is written that turns on the energy requirement. Each test then places blocks on
 * layer y = -60 with typed `set` commands. It fetches the block entities back from the overworld
 * and checks faults, fixture colours, screens and scan results. The runner and its player are
 * shared by every test. Tests that switch the player, move it or change a config value restore it
 * afterwards, so the next test starts from the same state.
 */
package dev.teldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.client.RedstoneInterfaceScreen;
import dev.teldezo.config.TeldeZoConfig;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.network.NetworkFault;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.menu.RedstoneInterfaceMenu;
import dev.teldezo.network.WorldNetworkScanner;
import dev.teldezo.network.WorldNetworkScanner.ScanResult;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.junit.jupiter.api.io.TempDir;

/**
 * J6–J10 from typed runner input on a world whose server config file asks for energy, then the
 * rules they rest on: scan limits and faults, energy, redstone gates and ownership. Each test builds
 * in its own band of z so the networks never touch.
 */
class NetworkJobsTest {
    @TempDir
    static Path dir;
    static HostRunner runner;

    @BeforeAll
    static void boot() throws Exception {
        // The config file must exist before boot so the server reads it on start; j7 checks the
        // value took effect.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/teldezo-server.toml"), "[energy]\nrequireEnergy = true\n");
        // Started once; every test below sends its commands to this same runner and world.
        runner = HostScript.boot(dir);
    }

    /**
     * Sends the lines in order and returns the runner's printed output, which tests search for
     * expected text.
     */
    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    static ServerLevel level() {
        return runner.server().overworld();
    }

    /**
     * Every block in these tests sits on this one layer; the typed commands use the same -60.
     */
    static BlockPos at(int x, int z) {
        return new BlockPos(x, -60, z);
    }

    /**
     * Only mod blocks go through here, since the id always gets the teldezo: prefix; vanilla
     * blocks such as redstone_block are set with `run` directly.
     */
    static void set(int x, int z, String block) {
        run("set " + x + " -60 " + z + " teldezo:" + block);
    }

    /** A controller at (0, z) and cables from x = 1 to n along z. */
    static ControllerBlockEntity line(String controller, String cable, int n, int z) {
        set(0, z, controller);
        // The bounds are inclusive, so n = 33 puts the last cable at x = 33, one past the range j6
        // expects.
        for (int x = 1; x <= n; x++) set(x, z, cable);
        return controller(z);
    }

    /**
     * The cast fails with ClassCastException if something other than a controller stands at (0,
     * z).
     */
    static ControllerBlockEntity controller(int z) {
        return (ControllerBlockEntity) level().getBlockEntity(at(0, z));
    }

    static FixtureBlockEntity fixture(int x, int z) {
        return (FixtureBlockEntity) level().getBlockEntity(at(x, z));
    }

    /**
     * Turns faults into strings such as "OUT_OF_RANGE@33, -60, 0", so one list equality checks
     * both codes and positions.
     */
    static List<String> faults(List<NetworkFault> faults) {
        return faults.stream().map(f -> f.code() + "@" + f.nodeId()).toList();
    }

    /**
     * Runs the scanner directly with the tier and mode given here, not the placed controller's
     * own. scanLimitsAndFaults relies on this to scan one basic controller as BASIC, CREATIVE and
     * ADVANCED.
     */
    static ScanResult scan(int z, ControllerTier tier, ControllerMode mode) {
        return WorldNetworkScanner.scan(level(), at(0, z), tier, mode);
    }

    /**
     * Empties a block's energy and returns what is left, not what was taken; callers expect 0.
     */
    static int drain(BlockPos pos) {
        EnergyHandler energy = level().getCapability(Capabilities.Energy.BLOCK, pos, null);
        int total = 0;
        // got starts at 1 so the body runs at least once; each pass adds its extraction to total,
        // and the loop stops on the first extract that returns 0.
        for (int got = 1; got > 0; total += got) {
            // Each extraction gets its own root transaction and commits it; without the commit the
            // energy would go back when the transaction closes.
            try (Transaction tx = Transaction.openRoot()) {
                got = energy.extract(Integer.MAX_VALUE, tx);
                tx.commit();
            }
        }
        return energy.getAmountAsInt();
    }

    @Test
    void j6ControllerLightsItsNetworkAndReportsFaults() {
        // 33 cables; glass at (32, 1) touches the last cable in range, and glass at (34, 0) sits
        // past cable 33.
        ControllerBlockEntity c = line("basic_controller", "copper_rgb_cable", 33, 0);
        set(32, 1, "rgb_glass");
        set(34, 0, "rgb_glass");
        c.setEnabled(true);
        String lit = run("tick 3", "inspect 32 -60 1");
        // 16732180 is 0xFF5014, the same colour the client line prints as #FF5014 for all 16
        // tints.
        assertTrue(lit.contains("colors:[I;16732180]") && lit.contains("client colours (tints 0-15): #FF5014x16"), lit);
        assertEquals(List.of("OUT_OF_RANGE@33, -60, 0"), faults(c.faults()), "only the cable past 32 is out of range");
        assertEquals(0, fixture(34, 0).colors()[0], "beyond the range stays dark");
        // Two colour samples eight ticks apart must differ; the first is taken after two ticks so
        // the new program is already running.
        c.setProgram(EffectType.RAINBOW, 120);
        run("tick 2");
        int before = fixture(32, 1).colors()[0];
        run("tick 6");
        assertNotEquals(before, fixture(32, 1).colors()[0], "the effect moves with the ticks");
        String wand = run("give mapping_wand", "use 0 -60 0 up");
        // The wand report counts 1 pixel of a 256 capacity, the single glass in range.
        assertTrue(wand.contains("1/256 pixels, 0 rack modules, 8 Hz, 1 faults") && wand.contains("OUT_OF_RANGE @ 33, -60, 0"), wand);
    }

    @Test
    void j7InjectorsFeedControllersAndCreativeNeedsNone() {
        assertTrue(TeldeZoConfig.REQUIRE_ENERGY.getAsBoolean(), "read from config/teldezo-server.toml");
        // One cable at z = 4; the injector at (1, 5) touches that cable, not the controller.
        ControllerBlockEntity c = line("basic_controller", "copper_rgb_cable", 1, 4);
        set(2, 4, "rgb_glass");
        set(1, 5, "power_injector");
        c.setEnabled(true);
        run("tick 3");
        assertEquals(16732180, fixture(2, 4).colors()[0], "a fresh controller runs on its own buffer");
        // The controller is drained before the injector holds anything, so the next ticks have
        // nothing to run on.
        assertEquals(0, drain(at(0, 4)));
        run("tick 3");
        assertEquals(List.of("NO_POWER@0, -60, 4"), faults(c.faults()));
        assertEquals(0, fixture(2, 4).colors()[0]);
        // A dark fixture must also give off no light, not just report colour 0.
        assertFalse(fixture(2, 4).lightLevel() > 0);
        EnergyHandler injector = level().getCapability(Capabilities.Energy.BLOCK, at(1, 5), null);
        try (Transaction tx = Transaction.openRoot()) {
            // 100 000 is offered but a single insert takes at most 65 536.
            assertEquals(65_536, injector.insert(100_000, tx), "one transfer per call");
            tx.commit();
        }
        run("tick 3");
        assertEquals(List.of(), faults(c.faults()));
        assertEquals(16732180, fixture(2, 4).colors()[0]);
        // Less than the 65 536 inserted remains, so the controller drew from the injector through
        // the cable.
        assertTrue(injector.getAmountAsInt() < 65_536, "the injector paid for it");
        ControllerBlockEntity creative = line("creative_controller", "copper_rgb_cable", 1, 7);
        set(2, 7, "rgb_glass");
        creative.setEnabled(true);
        // Emptied the same way as the basic controller, yet it must keep lighting its fixture.
        drain(at(0, 7));
        run("tick 3");
        assertEquals(16732180, fixture(2, 7).colors()[0], "creative ignores energy");
        assertEquals(List.of(), faults(creative.faults()));
    }

    @Test
    void j8RackModulesAddCapacity() {
        // 17 panels sit beside 17 cables. At 16 pixels each that is 272 pixels, so with 256 of
        // capacity the panel at x = 17 is the first that does not fit.
        ControllerBlockEntity c = line("basic_controller", "copper_rgb_cable", 17, 10);
        for (int x = 1; x <= 17; x++) set(x, 11, "rgb_panel");
        set(0, 9, "controller_server_rack");
        c.setEnabled(true);
        run("tick 3");
        assertEquals(List.of("PIXEL_LIMIT@17, -60, 11"), faults(c.faults()));
        // Using an advanced_controller item on the rack inserts it as a module and empties the
        // hand.
        String in = run("give advanced_controller", "use 0 -60 9 up", "tick 2");
        assertTrue(in.contains("modules=1") && in.contains("holding nothing"), in);
        // One module adds 2048 to the basic 256, enough for all 272 pixels, so the fault clears.
        assertEquals(256 + 2048, c.maximumPixelCapacity());
        assertEquals(272, c.pixelCount());
        assertEquals(List.of(), faults(c.faults()));
        // Sneak-using the rack takes the module back into the hand, and capacity falls to 256
        // again.
        String out = run("sneak on", "use 0 -60 9 up", "sneak off", "tick 2");
        assertTrue(out.contains("modules=0") && out.contains("holding 1 teldezo:advanced_controller"), out);
        assertEquals(256, c.maximumPixelCapacity());
    }

    @Test
    void j9RedstoneInterfaceModes() {
        // The interface at (1, 15) touches cable (1, 14); a redstone block at (1, 16) touches the
        // interface and drives it.
        ControllerBlockEntity c = line("basic_controller", "copper_rgb_cable", 1, 14);
        set(2, 14, "rgb_glass");
        set(1, 15, "redstone_interface");
        c.setEnabled(true);
        // A fresh interface powered by the redstone block raises the alarm: the glass blinks
        // between red and dark.
        run("pos 0 -60 14", "tick 3", "set 1 -60 16 minecraft:redstone_block", "tick 3");
        assertEquals(1, c.menuData().get(11), "alarm");
        assertTrue(List.of(0xFF0000, 0).contains(fixture(2, 14).colors()[0]), "red alarm blink");
        // The screen sends each mode; the redstone block beside the interface drives it.
        String[][] steps = {{"click 384 111", "air", "0"}, {"click 252 140", "air", "16732180"},
                {"click 252 140", "redstone_block", "0"}, {"click 384 140", "redstone_block", "16732180"},
                {"click 384 140", "air", "0"}, {"click 318 270", "air", "16732180"}};
        // Opening the screen first lets the click coordinates in `steps` land on its buttons.
        String opened = run("use 1 -60 15 up", "tick");
        assertTrue(opened.contains("screen: RedstoneInterfaceScreen"), opened);
        // Mode buttons: two columns from 252, 111, 132 by 29 apart; the target box shows only for a room or group.
        for (RedstoneInterfaceMode mode : List.of(RedstoneInterfaceMode.GROUP_ON, RedstoneInterfaceMode.ALARM)) {
            // ALARM has ordinal 3, so its button is at x = 252 + 1 * 132 = 384 and y = 111 + 1 *
            // 29 = 140.
            String shown = run("click " + (252 + mode.ordinal() % 2 * 132) + " " + (111 + mode.ordinal() / 2 * 29), "tick", "screen");
            assertEquals(mode, ((RedstoneInterfaceBlockEntity) level().getBlockEntity(at(1, 15))).mode());
            // The target box is listed with " hidden" unless the mode needs a room or group.
            assertEquals(mode.requiresTarget(), !shown.contains(" hidden"), mode + ": " + shown);
        }
        for (String[] step : steps) {
            // Each row clicks a mode, sets the block beside the interface to air or a redstone
            // block, and expects the glass colour in the third field.
            run(step[0], "set 1 -60 16 minecraft:" + step[1], "tick 3");
            assertEquals(Integer.parseInt(step[2]), fixture(2, 14).colors()[0], step[0] + " with " + step[1]);
        }
        // After all the clicks the same menu is still open on the server player and on the client.
        assertInstanceOf(RedstoneInterfaceMenu.class, runner.player().containerMenu);
        assertInstanceOf(RedstoneInterfaceMenu.class, Minecraft.getInstance().player.containerMenu);
        assertInstanceOf(RedstoneInterfaceScreen.class, Minecraft.getInstance().screen);
        run("close");
        // Room off in a smart home, with the room typed into the screen.
        ControllerBlockEntity home = line("smart_home_controller", "copper_rgb_cable", 1, 18);
        set(2, 18, "rgb_glass");
        set(1, 19, "redstone_interface");
        home.setEnabled(true);
        home.createSmartRoom("Kitchen");
        run("tick 2");
        // Done after the tick so the glass has a fixture id registered on the network; the new
        // room is the only zone, so the iterator's first entry is Kitchen.
        home.assignFixtureToRoom(home.smartHome().zones().iterator().next().key(), fixture(2, 18).fixtureId());
        // The clicks pick a mode and open the target box, "type" fills it with Kitchen, and the
        // last click applies it.
        run("pos 0 -60 18", "give stone", "use 1 -60 19 up", "click 252 169", "click 318 239", "type Kitchen", "click 384 169", "tick 3");
        assertEquals(16732180, fixture(2, 18).colors()[0]);
        run("set 1 -60 20 minecraft:redstone_block", "tick 3");
        assertEquals(0, fixture(2, 18).colors()[0], "room off");
        // Reopened, the screen shows the interface's own values.
        String open = run("close", "use 1 -60 19 up", "screen");
        // The current mode's button is drawn inactive, and the target box holds the saved room
        // name.
        assertTrue(open.contains("value=\"Kitchen\"") && open.contains("\"Room Off\" inactive"), open);
        // Puts the player back at the origin so later tests start from the same place.
        run("close", "pos 0 -60 0");
    }

    @Test
    void j10FirstUserClaimsAndOthersAreRefused() {
        set(0, 22, "basic_controller");
        // Dev, the default player, uses the unclaimed controller first, so the controller screen
        // opens for Dev.
        String dev = run("pos 0 -60 21", "use 0 -60 22 up", "tick");
        assertTrue(dev.contains("screen: ShowConsoleScreen"), dev);
        assertInstanceOf(ControllerMenu.class, runner.player().containerMenu);
        assertEquals(at(0, 22), ((ControllerMenu) Minecraft.getInstance().player.containerMenu).controllerPos());
        run("close");
        // Alex is refused twice: once with an empty hand and once holding the mapping wand.
        String alex = run("player Alex", "use 0 -60 22 up", "give mapping_wand", "use 0 -60 22 up");
        // With limit -1 the split keeps a trailing empty part, so the number of parts minus one
        // counts every refusal, even one at the end of the output.
        assertEquals(2, alex.split("You are not allowed to use this controller", -1).length - 1, alex);
        assertFalse(alex.contains("screen: "), alex);
        assertTrue(controller(22).mayControl(runner.server().hostPlayer("Dev")));
        assertFalse(controller(22).mayControl(runner.player()));
        // Operator rights are switched off again at once so later tests run as an ordinary player.
        runner.player().hostSetOperator(true);
        assertTrue(controller(22).claimOrCheck(runner.player()), "an operator may use any controller");
        runner.player().hostSetOperator(false);
        // Switches back to Dev at the origin, the state the other tests expect.
        run("player Dev", "pos 0 -60 0");
    }

    /** Path and capacity limits, tier warnings, walls, repeaters and the scan budget. */
    @Test
    void scanLimitsAndFaults() {
        // Row z = 27 holds 15 panels (240 pixels), an 8-pixel strip, one more panel and a 1-pixel
        // glass. The advanced controller at (5, 25) touches cable (5, 26), with glass behind it.
        line("basic_controller", "copper_rgb_cable", 18, 26);
        for (int x = 1; x <= 15; x++) set(x, 27, "rgb_panel");
        set(16, 27, "surface_strip");
        set(17, 27, "rgb_panel");
        set(18, 27, "rgb_glass");
        set(5, 25, "advanced_controller");
        set(5, 24, "rgb_glass");
        ScanResult basic = scan(26, ControllerTier.BASIC, ControllerMode.STANDARD);
        assertEquals(List.of("PIXEL_LIMIT@17, -60, 27"), faults(basic.faults()), "the panel that does not fit, and only it");
        // 240 + 8 fits in 256; the next panel would make 264 and faults, yet the glass after it
        // fits at 249.
        assertEquals(240 + 8 + 1, basic.pixels(), "a smaller fixture further out still fits");
        assertFalse(basic.fixtures().contains(fixture(5, 24)), "another controller is a wall");
        ScanResult creative = scan(26, ControllerTier.BASIC, ControllerMode.CREATIVE);
        assertEquals(List.of(), creative.faults());
        // Creative has no pixel limit, so the faulting panel counts too: 265.
        assertEquals(240 + 8 + 16 + 1, creative.pixels());
        // A copper cable on a shielded controller is a warning; the fixture stays.
        ScanResult advanced = scan(26, ControllerTier.ADVANCED, ControllerMode.STANDARD);
        // 15 panels, the strip, one more panel and the glass make 18; the glass behind the other
        // controller is still left out.
        assertEquals(18, advanced.fixtures().size());
        assertTrue(faults(advanced.faults()).stream().allMatch(f -> f.startsWith("TIER_MISMATCH")), "" + advanced.faults());
        assertEquals(8, advanced.refreshRate());
        // A repeater starts the distance again.
        line("basic_controller", "copper_rgb_cable", 45, 30);
        set(20, 30, "rgb_repeater");
        set(46, 30, "rgb_glass");
        // Without the repeater at x = 20 the glass at x = 46 would be far past the 32-block range
        // seen in j6.
        ScanResult repeated = scan(30, ControllerTier.BASIC, ControllerMode.STANDARD);
        assertEquals(List.of(), repeated.faults());
        assertEquals(1, repeated.pixels());
        // A path into an unloaded chunk is reported; the scan does not load it.
        line("basic_controller", "copper_rgb_cable", 15, 42);
        // Chunk (1, 2) covers x 16 to 31 and z 32 to 47. The fault is reported at x = 16, where
        // the path would enter it.
        level().hostChunks().remove(ChunkPos.asLong(1, 2));
        assertEquals(List.of("UNLOADED_PATH@16, -60, 42"), faults(scan(42, ControllerTier.BASIC, ControllerMode.STANDARD).faults()));
        assertFalse(level().hasChunk(1, 2));
        TeldeZoConfig.NETWORK_SCAN_BUDGET.set(0);
        try {
            // With a budget of 0 the scan stops at once and reports the fault at the controller of
            // the z = 30 network.
            assertEquals(List.of("BANDWIDTH_LIMIT@0, -60, 30"), faults(scan(30, ControllerTier.BASIC, ControllerMode.STANDARD).faults()));
        } finally {
            // Reset in finally so a failed assertion cannot leave the budget at 0 for other tests.
            TeldeZoConfig.NETWORK_SCAN_BUDGET.set(65_536);
        }
    }

    /** Too little energy dims every fixture evenly and says so. */
    @Test
    void undervoltageDims() {
        ControllerBlockEntity c = line("basic_controller", "copper_rgb_cable", 1, 34);
        set(2, 34, "rgb_panel");
        c.setEnabled(true);
        // A cost of 100 per full white pixel makes a single panel ask more energy than the
        // controller supplies; it is reset in finally before anything is asserted.
        TeldeZoConfig.FULL_WHITE_PIXEL_COST.set(100.0D);
        try {
            run("tick 3");
        } finally {
            TeldeZoConfig.FULL_WHITE_PIXEL_COST.set(0.2D);
        }
        assertEquals(List.of("UNDERVOLTAGE@0, -60, 34"), faults(c.faults()));
        assertTrue(c.suppliedBrightness() > 0 && c.suppliedBrightness() < 1, "" + c.suppliedBrightness());
        int dim = fixture(2, 34).colors()[0];
        // The red channel must be strictly between 0 and 255, neither dark nor full.
        assertTrue((dim >> 16) > 0 && (dim >> 16) < 255, Integer.toHexString(dim));
    }

    /** All enable gates must be powered; the dimmest dimmer wins; inversion flips the signal. */
    @Test
    void redstoneGatesCombine() {
        line("basic_controller", "copper_rgb_cable", 3, 38);
        set(1, 39, "redstone_interface");
        set(2, 39, "redstone_interface");
        set(3, 39, "redstone_interface");
        // The redstone block at (1, 40) touches only interface a; b and d stay unpowered.
        run("set 1 -60 40 minecraft:redstone_block");
        RedstoneInterfaceBlockEntity a = (RedstoneInterfaceBlockEntity) level().getBlockEntity(at(1, 39));
        RedstoneInterfaceBlockEntity b = (RedstoneInterfaceBlockEntity) level().getBlockEntity(at(2, 39));
        RedstoneInterfaceBlockEntity d = (RedstoneInterfaceBlockEntity) level().getBlockEntity(at(3, 39));
        a.configure(RedstoneInterfaceMode.ENABLE_WHEN_POWERED, false, "");
        b.configure(RedstoneInterfaceMode.ENABLE_WHEN_POWERED, false, "");
        assertFalse(scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneOutputEnabled(), "one gate unpowered");
        // The third argument is empty because these modes use no target.
        b.configure(RedstoneInterfaceMode.ENABLE_WHEN_POWERED, true, "");
        // With b inverted, its unpowered signal reads as powered, so both enable gates pass.
        assertTrue(scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneOutputEnabled(), "inverted gate reads unpowered as on");
        d.configure(RedstoneInterfaceMode.DISABLE_WHEN_POWERED, true, "");
        // d is unpowered, but inversion makes it read as powered, so it disables output whatever
        // the other gates say.
        assertFalse(scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneOutputEnabled(), "a powered off-gate wins");
        d.configure(RedstoneInterfaceMode.ANALOG_BRIGHTNESS, false, "");
        a.configure(RedstoneInterfaceMode.ANALOG_BRIGHTNESS, false, "");
        // a is powered but d is not, so the lower of the two dimmers, 0, is used.
        assertEquals(0.0D, scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneBrightness(), "the dimmest dimmer");
        d.configure(RedstoneInterfaceMode.ALARM, false, "");
        // Once d is no longer a dimmer, only the powered a sets brightness, giving 1.0.
        assertEquals(1.0D, scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneBrightness());
        assertTrue(scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).redstoneOutputEnabled());
        a.configure(RedstoneInterfaceMode.ALARM, false, "");
        // a is powered, so an interface in ALARM mode raises the network's alarm.
        assertTrue(scan(38, ControllerTier.BASIC, ControllerMode.STANDARD).sensorAlarm());
    }
}
