/*
 * Drives one world through typed player commands, then checks blocks, block entities, light and
 * logs from the server side. The world boots once for the whole class and nothing is reset between
 * tests, so each test keeps its blocks in its own x range (19–20, 24, 30–34, 40–44, 49–50). Blocks
 * are placed by clicking a face of the layer at y -61 or of support stone, so most fixtures sit at
 * y -60.
 */
package dev.teldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.block.CableBlock;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.color.RgbColor;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1–J5 on the stand-in host, typed as a player would: boot, place, tick, inspect. */
class JobsWorldTest {
    /**
     * One folder for the class; the config files and the world are written under it, which j1
     * checks.
     */
    @TempDir
    static Path dir;
    static HostRunner runner;

    /**
     * Boot dismisses the warning and title screens once, yet j1 still finds WarningScreen in the
     * boot log.
     */
    @BeforeAll
    static void boot() {
        runner = HostScript.boot(dir);
    }

    /**
     * Fails the test on any "error:" output and returns all output joined, for contains checks.
     */
    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    static ServerLevel level() {
        return runner.server().overworld();
    }

    static BlockState state(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z));
    }

    /**
     * Only reads y -60; a block entity of another type there throws ClassCastException.
     */
    static FixtureBlockEntity fixture(int x, int z) {
        return (FixtureBlockEntity) level().getBlockEntity(new BlockPos(x, -60, z));
    }

    /**
     * The registry counts are one exact string, so adding any block, item, payload or config
     * changes it.
     */
    @Test
    void j1RegistersEverything() {
        String log = runner.bootLog();
        assertTrue(log.contains("registered: block 39, item 44, block_entity_type 5, menu 2, creative_mode_tab 1,"
                + " payloads 15, capabilities 2, configs 2"), log);
        assertTrue(log.contains("block-entity renderers 1"), log);
        assertTrue(log.contains("screen: WarningScreen"), log);
        assertTrue(Files.exists(dir.resolve("config/teldezo-server.toml")) && Files.exists(dir.resolve("config/teldezo-client.toml")));
    }

    /**
     * The face counts show the bits: 1 ceiling, 2 floor, 4 north wall, so floor plus wall gives 6
     * and floor plus ceiling gives 3.
     */
    @Test
    void j2SurfaceFacesMergeAndPrune() {
        run("set 20 -60 5 minecraft:stone", "set 20 -58 5 minecraft:stone", "give surface_strip 4", "place 20 -61 4 up");
        assertEquals(2, fixture(20, 4).surfaceFaces());
        // A wall face on the same block merges into it (UP | NORTH).
        assertTrue(run("place 20 -60 5 north").contains("SUCCESS"));
        assertEquals(6, fixture(20, 4).surfaceFaces());
        run("give rgb_panel 4", "place 20 -59 5 down", "place 20 -60 5 up");
        BlockPos panel = new BlockPos(20, -59, 5);
        assertEquals("ceiling", state(20, -59, 5).getValue(dev.teldezo.block.MountedFixtureBlock.FACE).getSerializedName());
        assertEquals(3, ((FixtureBlockEntity) level().getBlockEntity(panel)).surfaceFaces());
        // The panel's ceiling face is already taken, so a second one is refused.
        assertTrue(run("place 20 -58 5 down").contains("FAIL"), "an occupied face is refused");
        run("break 20 -58 5");
        assertEquals(2, ((FixtureBlockEntity) level().getBlockEntity(panel)).surfaceFaces(), "ceiling face pruned");
        // This stone was both the panel's floor and the strip's wall, so the panel loses its last
        // support while the strip keeps only its floor.
        run("break 20 -60 5");
        assertTrue(state(20, -59, 5).isAir(), "no support left");
        assertEquals(2, fixture(20, 4).surfaceFaces(), "wall face pruned, floor kept");
        // Lit by a controller it gives light; dark it gives none.
        run("give creative_controller", "place 19 -61 4 up", "tick 2");
        assertEquals(0, level().hostBlockLight(new BlockPos(20, -60, 4)));
        ((ControllerBlockEntity) level().getBlockEntity(new BlockPos(19, -60, 4))).setEnabled(true);
        String lit = run("tick 2", "inspect 20 -60 4");
        // Lit, the strip gives light 12 and all 16 tint slots carry one colour.
        assertTrue(lit.contains("light 12") && lit.contains("client colours (tints 0-15): #FF5014x16"), lit);
    }

    /**
     * The panel face merged into the strip is pruned before the colour change, which must still
     * reach the client with zero panel faces.
     */
    @Test
    void clientFollowsAFixtureWhosePanelFaceWasPruned() {
        run("set 50 -60 5 minecraft:stone", "give surface_strip", "place 50 -61 4 up", "give rgb_panel", "place 50 -60 5 north",
                "give creative_controller", "place 49 -61 4 up", "tick 2");
        ControllerBlockEntity controller = (ControllerBlockEntity) level().getBlockEntity(new BlockPos(49, -60, 4));
        controller.setEnabled(true);
        run("tick 2", "break 50 -60 5", "tick 2");
        controller.setColor(new RgbColor(0, 0, 255));
        String out = run("tick 2", "inspect 50 -60 4");
        assertTrue(out.contains("surface_panel_faces:0") && out.contains("client colours (tints 0-15): #0000FF"), out);
    }

    /**
     * An empty profile is not addressable until filled by use; breaking it then drops both the
     * strip and the profile.
     */
    @Test
    void j3ProfileTakesStripAndDropsIt() {
        run("give copper_led_profile", "place 24 -61 4 up");
        assertFalse(fixture(24, 4).isAddressable(), "an empty profile is no fixture");
        run("give diffused_surface_strip 2");
        assertTrue(run("use 24 -60 4 up").contains("filled=true,diffused=true"));
        assertTrue(fixture(24, 4).isAddressable());
        String broke = run("break 24 -60 4");
        assertTrue(broke.contains("drop 1 teldezo:diffused_surface_strip") && broke.contains("drop 1 teldezo:copper_led_profile"), broke);
    }

    @Test
    void j4FixturesPlacedFacing() {
        run("set 30 -58 6 minecraft:stone");
        // Each row holds the item, the clicked block and face, the resulting position, and the
        // expected state; output writes positions with comma separators.
        for (String[] each : new String[][] {{"rgb_glass", "30 -61 4 up", "30 -60 4", "teldezo:rgb_glass"},
                {"rgb_lantern", "31 -61 4 up", "31 -60 4", "teldezo:rgb_lantern"},
                {"rgb_redstone_lamp", "32 -61 4 up", "32 -60 4", "teldezo:rgb_redstone_lamp"},
                {"rgb_light_pillar", "33 -61 4 up", "33 -60 4", "teldezo:rgb_light_pillar"},
                {"rgb_moving_head", "30 -58 6 down", "30 -59 6", "teldezo:rgb_moving_head[facing=down]"},
                {"rgb_beam_light", "30 -58 6 north", "30 -58 5", "teldezo:rgb_beam_light[facing=north]"},
                {"rgb_par_can", "30 -58 6 east", "31 -58 6", "teldezo:rgb_par_can[facing=east]"},
                {"rgb_laser", "34 -61 4 up", "34 -60 4", "teldezo:rgb_laser[facing=up]"}}) {
            String out = run("give " + each[0], "place " + each[1]);
            assertTrue(out.contains(each[2].replace(" ", ", ") + " = " + each[3]), out);
        }
        String[] p = {"30 -60 4", "31 -60 4", "32 -60 4", "33 -60 4"};
        // The light pillar has 4 logical pixels; the glass, lantern and redstone lamp have 1.
        int[] pixels = {1, 1, 1, 4};
        for (int i = 0; i < p.length; i++) {
            String[] xyz = p[i].split(" ");
            assertEquals(pixels[i], fixture(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[2])).logicalPixels());
        }
    }

    @Test
    void j5CablesJoinNodesAndMigrateOnLoad() {
        // A chain runs controller, copper, shielded, two stacked photonic cables, then glass along
        // x, with stone placed south of the shielded cable.
        run("give advanced_controller", "place 40 -61 2 up", "give copper_rgb_cable", "place 41 -61 2 up",
                "give shielded_rgb_cable", "place 42 -61 2 up", "give photonic_rgb_cable 2", "place 43 -61 2 up",
                "place 43 -60 2 up", "give rgb_glass", "place 44 -61 2 up", "give stone", "place 42 -61 3 up");
        assertEquals("teldezo:copper_rgb_cable[down=false,up=false,north=false,south=false,west=true,east=true]", state(41, -60, 2).toString());
        assertEquals("teldezo:shielded_rgb_cable[down=false,up=false,north=false,south=false,west=true,east=true]", state(42, -60, 2).toString(),
                "stone is no network node");
        assertEquals("teldezo:photonic_rgb_cable[down=false,up=true,north=false,south=false,west=true,east=true]", state(43, -60, 2).toString());
        assertEquals("teldezo:photonic_rgb_cable[down=true,up=false,north=false,south=false,west=false,east=false]", state(43, -59, 2).toString());
        // A cable saved without its connections (an older save) is mended once its chunk loads.
        BlockPos stale = new BlockPos(41, -60, 2);
        // UPDATE_CLIENTS sets the default state without neighbour updates, so the copper cable
        // loses its connections as an older save would.
        level().setBlock(stale, state(41, -60, 2).getBlock().defaultBlockState(), Block.UPDATE_CLIENTS);
        assertFalse(state(41, -60, 2).getValue(CableBlock.connection(Direction.WEST)));
        // After save, load and one tick, both the west and east links are back.
        run("save", "load", "tick");
        assertTrue(state(41, -60, 2).getValue(CableBlock.connection(Direction.WEST)));
        assertTrue(state(41, -60, 2).getValue(CableBlock.connection(Direction.EAST)));
    }
}
