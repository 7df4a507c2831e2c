/*
 * Drives the mod's mapping wand, point wand, remote, program card and surface wrench through one
 * host runner shared by the class, feeding it newline-separated command scripts as a player would
 * type them. Each test checks the printed replies and then the block entities' state. Each test
 * builds at its own z so they can share one world. freshHands resets the player, sneak, creative
 * mode and position and empties the inventory before every test. The controller and fixture
 * helpers cast whatever block entity sits at a position, so a missing one gives null and a
 * different kind throws ClassCastException.
 */
package dev.teldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.item.MappingWandItem;
import dev.teldezo.item.PointWandItem;

import host.HostRunner;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15–J19: the five tools, each used right and wrong as a player types it, then the rules they rest on. */
class ToolsTest {
    /**
     * Static so the temporary directory lives for the whole class; the runner's world and files
     * are kept in it.
     */
    @TempDir
    static Path dir;
    static HostRunner runner;

    /**
     * Booting once means every test shares the same world, which is why the tests build at
     * different z rows.
     */
    @BeforeAll
    static void boot() {
        runner = HostScript.boot(dir);
    }

    @BeforeEach
    void freshHands() {
        // Tests switch to player Alex, turn sneak and creative on and move the player, so this
        // puts all four back before the next test.
        run("player Dev\nsneak off\ncreative off\npos 0.5 -60 0.5");
        // Starts each test empty-handed, so main-hand checks see the item that test gave.
        runner.player().getInventory().clearContent();
    }

    /**
     * Returns the runner's text output for all the lines, which the tests search with contains and
     * regex.
     */
    static String run(String lines) {
        return HostScript.run(runner, lines);
    }

    static ControllerBlockEntity controller(int x, int y, int z) {
        return (ControllerBlockEntity) runner.server().overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    static FixtureBlockEntity fixture(int x, int y, int z) {
        return (FixtureBlockEntity) runner.server().overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    /** A controller at x0 -60 z with a copper cable east of it and a lamp after that, plus a lamp off the network. */
    static void smallNetwork(String controller, int z) {
        // Blocks are placed against y -61 facing up, so they land at -60. Controller at x0, cable
        // at x1 and a lamp at x2 form the network; the lamp at x6 leaves a gap at x3 to x5 and
        // stays off it. "tick 2" gives the controller time to scan before the test acts.
        run("give " + controller + "\nplace 0 -61 " + z + " up\ngive copper_rgb_cable\nplace 1 -61 " + z + " up\n"
                + "give rgb_lamp 2\nplace 2 -61 " + z + " up\nplace 6 -61 " + z + " up\ntick 2");
    }

    @Test
    void j15MappingWandPrintsTheNetworkAndMapsRooms() {
        smallNetwork("smart_home_controller", 2);
        controller(0, -60, 2).createSmartRoom("Kitchen");
        // Using the wand on empty ground is refused. A plain use on the controller prints its
        // summary, a shift-use binds the room, and the use on the x2 lamp adds it.
        String out = run("give mapping_wand\nuse 4 -61 2 up\nuse 0 -60 2 up\nsneak on\nuse 0 -60 2 up\nsneak off\nuse 2 -60 2 up");
        assertTrue(out.contains("Use the wand on a controller or a fixture."), out);
        // The (?s) flag lets .* cross the newlines between command replies; Hz and fault counts
        // may vary, so only the one pixel is pinned.
        assertTrue(out.matches("(?s).*Network RGB-\\w+: 1/16384 pixels, 0 rack modules, \\d+ Hz, \\d+ faults.*"), out);
        assertTrue(out.contains("wand set to room Kitchen (1 of 1)"), out);
        assertTrue(out.contains("Added a fixture (1 px) to Kitchen. Fixtures in the room: 1"), out);
        // The room is created as "Kitchen" but looked up by the key "kitchen".
        assertEquals("kitchen", controller(0, -60, 2).zoneOfFixture(fixture(2, -60, 2).fixtureId()));
    }

    @Test
    void mappingWandCyclesRoomsTogglesOnlyItsOwnFixturesAndForgetsALostRoom() {
        smallNetwork("smart_home_controller", 6);
        ControllerBlockEntity controller = controller(0, -60, 6);
        // With no room bound, a use on a fixture asks to pick one first; a shift-use on a
        // controller with no rooms says so.
        String unbound = run("give mapping_wand\nuse 2 -60 6 up\nsneak on\nuse 0 -60 6 up");
        assertTrue(unbound.contains("first to pick a room") && unbound.contains("This controller has no rooms yet."), unbound);
        controller.createSmartRoom("Hall");
        controller.createSmartRoom("Attic");
        // Three shift-uses step through the two rooms and wrap round; sneak is turned off so the
        // next uses are plain.
        String cycle = run("use 0 -60 6 up\nuse 0 -60 6 up\nuse 0 -60 6 up\nsneak off");
        // Searching for Hall from Attic's position proves the wrap from room 2 back to room 1 came
        // after Attic.
        assertTrue(cycle.contains("room Attic (2 of 2)") && cycle.indexOf("room Hall (1 of 2)", cycle.indexOf("Attic")) > 0, cycle);
        // The first use on the x2 lamp adds it to Hall and the second removes it, leaving 0; the
        // x6 lamp is on no network and is refused.
        String toggles = run("use 2 -60 6 up\nuse 2 -60 6 up\nuse 6 -60 6 up");
        assertTrue(toggles.contains("Removed a fixture (1 px) from Hall. Fixtures in the room: 0"), toggles);
        assertTrue(toggles.contains("This fixture is not on network"), toggles);
        controller.deleteSmartRoom("hall");
        // Once its room is deleted, the wand's next use reports it gone, and the stack's bound
        // room key is cleared to null.
        assertTrue(run("use 2 -60 6 up").contains("The wand's room or controller is gone."));
        assertNull(MappingWandItem.boundZoneKey(runner.player().getMainHandItem()));
        // A plain controller answers a shift-click with its summary, not a room.
        smallNetwork("basic_controller", 9);
        // Only the "1/" prefix of the pixel count is checked, since a basic controller's limit is
        // not asserted here.
        assertTrue(run("give mapping_wand\nsneak on\nuse 0 -60 9 up").contains("1/"));
        // The summary scans with the controller's own mode: a creative controller has no limits.
        smallNetwork("creative_controller", 30);
        String creative = run("sneak off\ngive mapping_wand\nuse 0 -60 30 up");
        // 2147483647 is Integer.MAX_VALUE, the creative controller's unlimited pixel budget.
        assertTrue(creative.contains("/2147483647 pixels, 0 rack modules, 20 Hz, 0 faults"), creative);
    }

    @Test
    void j16PointWandLinksToAShowControllerAndAimsItsMovingHeads() {
        // The show controller at z12 gets two shielded cables and two moving heads at z13; the
        // smart home controller at z16 gets its own head at x8.
        run("give show_controller\nplace 0 -61 12 up\ngive smart_home_controller\nplace 0 -61 16 up\n"
                + "give shielded_rgb_cable 2\nplace 1 -61 12 up\nplace 2 -61 12 up\n"
                + "give rgb_moving_head 3\nplace 1 -61 13 up\nplace 2 -61 13 up\nplace 8 -61 16 up\ntick 2");
        // Before any link the wand asks for a show controller, and a smart home controller is
        // refused as a link target.
        String wrong = run("give point_wand\nuse 5 -61 14 up\nuse 0 -60 16 up");
        assertTrue(wrong.contains("Use the wand on a show controller first to link it."), wrong);
        assertTrue(wrong.contains("The point wand only links to controllers that run shows."), wrong);
        String out = run("use 0 -60 12 up\nuse 5 -61 14 up");
        assertTrue(out.contains("Point wand linked to network") && out.contains("Aimed 2 lights at 6 -60 15 (live look)"), out);
        // Aiming writes a focus entry for each selected or reachable head into the first layer of
        // the live show program, keyed by fixture id.
        var focus = controller(0, -60, 12).showProgram().live().layers().get(0).focus();
        assertTrue(focus.containsKey(fixture(1, -60, 13).fixtureId()) && focus.containsKey(fixture(2, -60, 13).fixtureId()), focus.toString());
    }

    @Test
    void pointWandSelectionAndRelease() {
        run("give show_controller 2\nplace 0 -61 20 up\nplace 0 -61 24 up\ngive shielded_rgb_cable\nplace 1 -61 20 up\n"
                + "give rgb_moving_head 2\nplace 1 -61 21 up\nplace 7 -61 24 up\ngive rgb_par_can\nplace 2 -61 20 up\ntick 2");
        // Sequence: link to z20, select the head (1), refuse the par can, refuse the head of the
        // z24 controller as off network, deselect (0), then select again. One position stays
        // selected.
        String out = run("give point_wand\nuse 0 -60 20 up\nuse 1 -60 21 up\nuse 2 -60 20 up\nuse 7 -60 24 up\nuse 1 -60 21 up\nuse 1 -60 21 up");
        assertTrue(out.contains("Light selected (1 selected).") && out.contains("Light deselected (0 selected)."), out);
        assertTrue(out.contains("Only moving heads can be selected.") && out.contains("This light is not on network"), out);
        var stack = runner.player().getMainHandItem();
        // The selection is stored on the stack as packed BlockPos longs.
        assertEquals(List.of(new BlockPos(1, -60, 21).asLong()), PointWandItem.selection(stack));
        // A plain use aims the selected head; the shift-use then releases it, which empties the
        // live layer's focus.
        assertTrue(run("use 5 -61 22 up\nsneak on\nuse 5 -61 22 up").contains("Released 1 lights back to the show."));
        assertTrue(controller(0, -60, 20).showProgram().live().layers().get(0).focus().isEmpty());
        // Relinking to the same controller keeps the selection; another controller clears it.
        run("use 0 -60 20 up");
        assertEquals(1, PointWandItem.selection(stack).size());
        run("use 0 -60 24 up");
        assertTrue(PointWandItem.selection(stack).isEmpty());
        // With the linked controller gone, every use says so.
        run("break 0 -60 24\nsneak off");
        assertTrue(run("use 5 -61 22 up").contains("The linked controller cannot be reached."));
    }

    @Test
    void j17RemoteBindsAndOpensTheControllerFromAfar() {
        smallNetwork("basic_controller", 28);
        String wrong = run("give rgb_remote\nuse");
        assertTrue(wrong.contains("Use the remote on a controller to bind it."), wrong);
        // Binding happens at the controller; after moving to 30 -60 40 a use in the air still
        // opens the screen.
        String out = run("use 0 -60 28 up\npos 30 -60 40\nuse");
        assertTrue(out.contains("Remote bound to network " + controller(0, -60, 28).networkDisplayId()), out);
        assertTrue(out.contains("screen: ShowConsoleScreen"), out);
        run("close");
        // Alex is refused at the controller, so his remote stays unbound and the use in the air
        // asks him to bind.
        String other = run("player Alex\ngive rgb_remote\nuse 0 -60 28 up\nuse");
        assertTrue(other.contains("You are not allowed to use this controller.") && other.contains("Use the remote on a controller"), other);
    }

    @Test
    void remoteBoundToAGoneControllerIsNotFound() {
        smallNetwork("basic_controller", 31);
        // Binds and then breaks the controller, so the remote holds a position with nothing there.
        run("give rgb_remote\nuse 0 -60 31 up\nbreak 0 -60 31");
        String out = run("use");
        // Nothing is opened when the bound controller is gone, so no "screen:" line appears.
        assertTrue(out.contains("The bound controller cannot be found.") && !out.contains("screen:"), out);
    }

    @Test
    void j18ProgramCardCopiesAProgramToAnotherController() {
        smallNetwork("basic_controller", 34);
        // A second basic controller at z37 with no cable, used only as the card's load target.
        run("give basic_controller\nplace 0 -61 37 up\ntick 2");
        ControllerBlockEntity source = controller(0, -60, 34), target = controller(0, -60, 37);
        source.setColor(new RgbColor(10, 200, 30));
        source.setProgram(EffectType.RAINBOW, 140);
        // The use on empty ground passes. The first controller use saves to the blank card, and
        // the use on z37 loads from it.
        String out = run("give program_card\nuse 4 -61 34 up\nuse 0 -60 34 up\nuse 0 -60 37 up");
        assertTrue(out.contains("use: PASS") && out.contains("Program saved to the card.") && out.contains("Program loaded from the card."), out);
        assertEquals(EffectType.RAINBOW, target.effect());
        assertEquals(new RgbColor(10, 200, 30), target.color());
        assertEquals(140, target.beatsPerMinute());
        // The owner check comes before the card is touched, so Alex's blank card saves nothing.
        assertTrue(run("player Alex\ngive program_card\nuse 0 -60 34 up").contains("You are not allowed to use this controller."));
    }

    @Test
    void programCardShiftOverwritesAndABadProgramIsRefusedWithoutChangingTheController() {
        smallNetwork("basic_controller", 40);
        ControllerBlockEntity controller = controller(0, -60, 40);
        run("give program_card");
        // Builds by hand a stored program whose effect name matches no EffectType, to test refusal
        // on load.
        CompoundTag bad = new CompoundTag();
        bad.putInt("color", 0x0000FF);
        bad.putString("effect", "NO_SUCH_EFFECT");
        CompoundTag data = new CompoundTag();
        data.put("teldezoProgram", bad);
        runner.player().getMainHandItem().set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        RgbColor before = controller.color();
        // The whole program is refused: the colour stays and the effect is still the default
        // SOLID.
        assertTrue(run("use 0 -60 40 up").contains("This card holds a program that cannot be loaded."));
        assertEquals(before, controller.color());
        assertEquals(EffectType.SOLID, controller.effect());
        // A shift-use saves over the card's current contents, even though it already holds data.
        assertTrue(run("sneak on\nuse 0 -60 40 up").contains("Program saved to the card."));
        // getCompoundOrEmpty and getStringOr give empty values instead of failing if the saved key
        // is absent.
        CompoundTag saved = runner.player().getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().getCompoundOrEmpty("teldezoProgram");
        assertEquals("SOLID", saved.getStringOr("effect", ""));
        // The saved program also carries the controller's show and colored-lighting settings, not
        // only colour and effect.
        assertTrue(saved.contains("show") && saved.contains("coloredLighting"), saved.toString());
    }

    @Test
    void j19SurfaceWrenchBlocksAndConnectsAnEdgeAndRemovesAFace() {
        // Strips at x2 and x3 touch; the strip at x8 has no neighbour; the lamp at x5 is no
        // surface fixture.
        run("give surface_strip 3\nplace 2 -61 44 up\nplace 3 -61 44 up\nplace 8 -61 44 up\ngive rgb_lamp\nplace 5 -61 46 up");
        // The wrench passes on the lamp and refuses the x8 strip's east edge, where nothing is
        // fixed.
        String wrong = run("give surface_wrench\nuse 5 -60 46 up\nuse 8 -60 44 east");
        assertTrue(wrong.contains("use: PASS") && wrong.contains("There is no fixture to connect to on this edge."), wrong);
        assertTrue(run("use 2 -60 44 east").contains("Connection on the Up face toward East: blocked."));
        // Blocking an edge sets a port bit on both strips, not just the clicked one.
        assertTrue(fixture(2, -60, 44).disabledSurfacePorts() != 0 && fixture(3, -60, 44).disabledSurfacePorts() != 0);
        assertTrue(run("use 3 -60 44 west").contains("toward West: connected."));
        // Clicking the shared edge from the other strip, toward west, clears both; the OR is 0
        // only if neither has a bit left.
        assertEquals(0, fixture(2, -60, 44).disabledSurfacePorts() | fixture(3, -60, 44).disabledSurfacePorts());
        Level level = runner.server().overworld();
        // Records the drop count first so the next drop can be read at that index.
        int drops = level.hostDrops().size();
        // A shift-use removes the strip, leaving air, and drops its item.
        String removed = run("sneak on\nuse 8 -60 44 up");
        assertTrue(removed.contains("8, -60, 44 = minecraft:air") && removed.contains("Removed the fixture on the Up face."), removed);
        assertEquals("teldezo:surface_strip", level.hostDrops().get(drops).stack().getItem().toString());
    }

    @Test
    void wrenchTakesTheStripOutOfAFilledProfileThenGivesBackTheEmptyProfile() {
        // Using a strip on the empty profile fills it.
        run("give iron_led_profile\nplace 2 -61 52 up\ngive surface_strip\nuse 2 -60 52 up");
        Level level = runner.server().overworld();
        int drops = level.hostDrops().size();
        String out = run("give surface_wrench\nsneak on\nuse 2 -60 52 up");
        // The first shift-use takes only the strip out, and the block stays a profile with
        // filled=false.
        assertTrue(out.contains("2, -60, 52 = teldezo:iron_led_profile[") && out.contains("filled=false"), out);
        assertTrue(run("use 2 -60 52 up").contains("2, -60, 52 = minecraft:air"));
        // Drops come in order: the strip first, then the empty profile from the second shift-use.
        assertEquals(List.of("teldezo:surface_strip", "teldezo:iron_led_profile"), level.hostDrops().subList(drops, level.hostDrops().size()).stream()
                .map(drop -> drop.stack().getItem().toString()).toList());
    }

    @Test
    void wrenchEnablesBothEndsWhenEitherIsBlockedAndRefundsNothingInCreative() {
        run("give surface_strip 3\nplace 2 -61 48 up\nplace 3 -61 48 up\nplace 8 -61 48 up");
        // Blocks the shared edge on the x3 side only.
        fixture(3, -60, 48).setSurfacePortEnabled(Direction.UP, Direction.WEST, false);
        // Clicking the edge from x2 finds one end blocked and enables both, so x3's bits go back
        // to 0.
        assertTrue(run("give surface_wrench\nuse 2 -60 48 east").contains("connected."));
        assertEquals(0, fixture(3, -60, 48).disabledSurfacePorts());
        Level level = runner.server().overworld();
        int drops = level.hostDrops().size();
        // In creative the shift-use still removes the strip but adds no drop.
        run("creative on\nsneak on\nuse 8 -60 48 up");
        assertTrue(level.getBlockState(new BlockPos(8, -60, 48)).isAir());
        assertEquals(drops, level.hostDrops().size());
    }
}
