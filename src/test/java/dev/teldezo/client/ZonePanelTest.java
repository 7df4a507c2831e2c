package dev.teldezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.pattern.PatternLibrary;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartGroup;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.domain.smarthome.SmartScene;
import dev.teldezo.domain.smarthome.SmartZone;
import dev.teldezo.network.PatternCommandPayload;
import dev.teldezo.network.PatternLibrarySyncPayload;
import dev.teldezo.network.SmartEditPayload;
import dev.teldezo.network.ZoneCommandPayload;
import dev.teldezo.pattern.PatternLibraryData;

import host.HostRunner;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: the zone panel on the controller screen's Rooms tab, driven as the runner does; the server's smart-home model checked after each. */
class ZonePanelTest {
    @TempDir
    static Path dir;
    static HostRunner runner;
    static final BlockPos HOME = new BlockPos(0, -60, 2);

    /** Controller, three cables, a lamp and a strip (two fixtures); a remote bound to the controller. */
    @BeforeAll
    static void boot() {
        runner = HostScript.start(dir);
        run("give smart_home_controller", "place 0 -61 2 up", "give copper_rgb_cable 3", "place 1 -61 2 up",
                "place 2 -61 2 up", "place 3 -61 2 up", "give rgb_lamp", "place 4 -61 2 up", "give surface_strip",
                "place 2 -61 3 up", "tick 1", "give rgb_remote", "use 0 -60 2 up");
    }

    /** Every test starts on an empty room grid with one room, Kitchen (five tabs: Rooms at x 480). */
    @BeforeEach
    void openRooms() {
        if (!runner.run("screen").contains("none")) run("close");
        for (SmartZone zone : List.copyOf(home().smartHome().zones())) home().deleteSmartRoom(zone.key());
        for (SmartScene scene : List.copyOf(home().smartHome().scenes())) home().deleteScene(scene.key());
        run("use", "click 480 80", "tick 6");
        create("Kitchen");
    }

    static String run(String... lines) {
        return HostScript.run(runner, lines);
    }

    /** Types into the new-room box (names with an "e", the inventory key) and presses Add. */
    static void create(String name) {
        run("click 226 296", "type " + name, "click 370 296", "tick 6");
    }

    /** Clicks the name box at (x, y), clears it and types a new name. */
    static void retype(int x, int y, String name) {
        run("click " + x + " " + y);
        for (int i = 0; i < 12; i++) run("key backspace");
        run("type " + name);
    }

    static ControllerBlockEntity home() {
        return (ControllerBlockEntity) runner.server().overworld().getBlockEntity(HOME);
    }

    static List<String> zoneNames() {
        return home().smartHome().zones().stream().map(SmartZone::name).toList();
    }

    static SmartLightingState zone(String key) {
        return home().smartHome().zone(key).state();
    }

    static PatternLibrary library() {
        return PatternLibraryData.get(runner.server().overworld()).library();
    }

    @Test
    void switchingFromTheConsoleKeepsTheRoomCaches() {
        // Without a client copy of the controller the menu opens as a console, then switches to
        // ControllerScreen once the mode arrives; the rooms the server sent must still be there.
        run("close");
        var client = runner.server().hostClientLevel();
        var copy = client.getBlockEntity(HOME);
        client.removeBlockEntity(HOME);
        String out = run("use", "tick 2", "screen");
        client.setBlockEntity(copy);
        assertTrue(out.contains("ShowConsoleScreen") && out.contains("ControllerScreen"), out);
        assertNotNull(SmartHomeClientCache.get(HOME));
        assertFalse(PatternLibraryClientCache.patterns().isEmpty());
    }

    @Test
    void roomsAreCreatedRenamedDuplicatedDeletedTwiceAndReordered() {
        create("Bedroom");
        assertEquals(List.of("Kitchen", "Bedroom"), zoneNames());
        run("click 188 151", "click 270 126");
        retype(400, 158, "Galley");
        run("click 460 158", "tick 6");
        assertEquals(List.of("Galley", "Bedroom"), zoneNames());
        run("click 368 126", "tick 6");
        assertEquals(List.of("Galley", "Bedroom", "Galley copy"), zoneNames());
        run("key escape", "click 452 151", "click 467 126", "tick 6");
        assertEquals(3, zoneNames().size(), "the first Delete only arms");
        run("click 467 126", "tick 6");
        assertEquals(List.of("Galley", "Bedroom"), zoneNames());
        run("drag 320 151 188 151", "tick 6");
        assertEquals(List.of("Bedroom", "Galley"), zoneNames());
    }

    /**
     * Kitchen renamed to Garage, which exists: the server refuses and the next preset still lands on Kitchen;
     * once Kitchen is deleted elsewhere the page closes and does not move to Garage.
     */
    @Test
    void aRefusedRenameKeepsTheEditorOnTheRoom() {
        create("Garage");
        run("click 188 151", "click 270 126");
        retype(400, 158, "Garage");
        run("click 460 158", "tick 6", "click 208 231", "tick 6");
        assertEquals(new RgbColor(35, 255, 90), zone("kitchen").primary());
        home().deleteSmartRoom("kitchen");
        run("tick 6", "click 208 231", "tick 6");
        assertNull(zone("garage").primary());
    }

    @Test
    void roomPowerColoursBrightnessEffectsAndTransitionReachTheRoom() {
        run("click 238 128", "tick 6");
        assertEquals(Boolean.FALSE, zone("kitchen").enabled());
        run("click 188 151", "click 173 126", "click 174 231", "click 276 256", "tick 6");
        assertEquals(Boolean.TRUE, zone("kitchen").enabled());
        assertEquals(new RgbColor(255, 24, 24), zone("kitchen").primary());
        assertEquals(0.5, zone("kitchen").brightness(), 0.01);
        run("click 163 292", "click 289 134", "click 206 210", "click 392 284", "tick 6");
        assertEquals(EffectType.RAINBOW, zone("kitchen").effect());
        assertEquals(119, zone("kitchen").beatsPerMinute());
        assertEquals(5, zone("kitchen").transitionTicks());
    }

    @Test
    void groupsOverrideOrInheritAndTakeAPriority() {
        run("click 188 151", "click 241 292", "click 200 286", "type Ceiling", "click 387 286", "tick 6");
        run("click 273 132", "click 173 126", "click 472 182", "click 256 231");
        retype(300, 126, "5");
        run("click 343 126", "tick 6");
        SmartGroup group = home().smartHome().group("ceiling");
        assertEquals("kitchen", group.zoneKey());
        assertEquals(5, group.priority());
        assertEquals(Boolean.TRUE, group.state().enabled());
        assertEquals(new RgbColor(75, 70, 255), group.state().primary());
        run("click 472 182", "tick 6");
        assertNull(home().smartHome().group("ceiling").state().primary(), "back to inherit");
    }

    /**
     * Colour Override, preset Red a tick later, Brightness Override a tick after that, then a slider click
     * three ticks later: syncs that left the server before an edit reached it undo none of them.
     */
    @Test
    void aGroupEditMadeWhileASyncIsOnItsWayIsKept() {
        run("click 188 151", "click 241 292", "click 200 286", "type Desk", "click 387 286", "tick 6");
        run("click 273 132", "click 472 182", "tick 1", "click 174 231", "tick 1", "click 472 256", "tick 3", "click 276 256", "tick 6");
        assertEquals(new RgbColor(255, 24, 24), home().smartHome().group("desk").state().primary());
        assertEquals(0.5, home().smartHome().group("desk").state().brightness(), 0.01);
    }

    /** Secondary colour picked and overridden in a group: the sync that follows keeps the editor on it, so a preset lands there. */
    @Test
    void aSyncKeepsTheGroupEditorOnTheSecondaryColour() {
        run("click 188 151", "click 241 292", "click 200 286", "type Shelf", "click 387 286", "tick 6");
        run("click 273 132", "click 472 158", "click 472 182", "tick 8", "click 174 231", "tick 6");
        assertEquals(new RgbColor(255, 24, 24), home().smartHome().group("shelf").state().secondary());
    }

    /** A room brightness edit still in its debounce reaches the room when a group is opened at once. */
    @Test
    void aRoomEditPendingWhenAPageOpensReachesTheRoom() {
        run("click 188 151", "click 241 292", "click 200 286", "type Desk", "click 387 286", "tick 6", "click 474 286");
        run("click 276 256", "click 241 292", "click 273 132", "tick 6");
        assertEquals(0.5, zone("kitchen").brightness(), 0.01);
    }

    /** Back from a pattern to the room page loads the room again: a brightness click keeps the room's colour. */
    @Test
    void leavingAPatternLeavesNoValuesInTheRoomEditor() {
        run("click 188 151", "click 397 292", "click 469 132", "click 468 126", "click 470 286", "click 276 256", "tick 6");
        assertEquals(home().color(), zone("kitchen").primary());
    }

    @Test
    void fixturesAreAssignedAndUnassigned() {
        run("click 188 151", "click 319 292", "click 273 132", "click 273 154", "tick 6");
        assertEquals(2, home().smartHome().zone("kitchen").fixtureIds().size());
        run("click 273 132", "tick 6");
        assertEquals(1, home().smartHome().zone("kitchen").fixtureIds().size());
    }

    /** Built-ins first (11), then Evening; the list shows 6 rows and scrolls one row a notch. */
    @Test
    void patternsAreAppliedManagedSavedRenamedDeletedAndBuiltInsDuplicated() {
        run("click 188 151", "click 397 292", "click 200 286", "type Evening", "click 387 286", "tick 6");
        for (int i = 0; i < 6; i++) run("scroll 300 180 -1");
        run("click 469 242", "click 208 231", "click 270 126", "tick 6");
        assertEquals(new RgbColor(35, 255, 90), library().require("evening").primary(), "an edited pattern saves");
        run("click 150 126");
        retype(300, 158, "Dusk");
        run("click 460 158", "tick 6");
        assertNotNull(library().require("dusk"));
        run("click 387 126", "click 387 126", "tick 6");
        assertEquals(11, library().patterns().size());
        for (int i = 0; i < 6; i++) run("scroll 300 180 1");
        run("click 469 132", "click 387 126", "tick 6");
        assertFalse(library().require("fireplace copy").builtIn());
        run("click 468 126", "click 273 132", "tick 6");
        assertEquals(library().require("fireplace").effect(), zone("kitchen").effect());
    }

    @Test
    void scenesAreCapturedAppliedRenamedAndDeleted() {
        run("click 464 296", "click 200 286", "type Movie night", "click 387 286", "tick 6");
        assertEquals("Movie night", home().smartHome().scenes().iterator().next().name());
        run("click 464 286", "click 238 128", "tick 6");
        assertEquals(Boolean.FALSE, zone("kitchen").enabled());
        run("click 464 296", "click 273 132", "tick 6");
        assertNull(zone("kitchen").enabled(), "the scene held the room as captured");
        run("click 469 132", "click 172 126");
        retype(300, 158, "Cinema");
        run("click 460 158", "tick 6");
        assertEquals("Cinema", home().smartHome().scenes().iterator().next().name());
        run("click 270 126", "click 368 126", "click 368 126", "tick 6");
        assertTrue(home().smartHome().scenes().isEmpty());
    }

    @Test
    void identifyHighlightsTheRoomsFixturesAndClosesTheScreenAfterSendingAPendingEdit() {
        run("click 188 151", "click 319 292", "click 273 132", "click 273 154", "tick 6", "click 464 286", "click 300 256");
        assertTrue(run("click 476 292").contains("screen: none"));
        // The brightness clicked just before reaches the room, though the screen closed within its debounce.
        run("tick 1");
        assertEquals(0.58, zone("kitchen").brightness(), 0.01);
        assertTrue(ZoneHighlightRenderer.isHighlighted(new BlockPos(4, -60, 2)));
        assertFalse(ZoneHighlightRenderer.isHighlighted(HOME));
    }

    /** A brightness drag still in its debounce goes out when the screen closes. */
    @Test
    void aRoomEditInTheLastTicksBeforeCloseReachesTheServer() {
        run("click 188 151", "click 276 256", "close", "tick 1");
        assertEquals(0.5, zone("kitchen").brightness(), 0.01);
    }

    /** Refused edits come back as a message and leave the model as it was. */
    @Test
    void outOfRangeOrForeignEditsAreRefused() {
        assertTrue(send(ZoneCommandPayload.reorder(HOME, "kitchen", 5)).contains("Zone position is out of range"));
        assertTrue(send(SmartEditPayload.assignFixture(HOME, "kitchen", new UUID(1, 2))).contains("not on this network"));
        assertTrue(send(PatternCommandPayload.update(HOME, "fireplace", entry("Fireplace"))).contains("Built-in patterns cannot be edited"));
        send(ZoneCommandPayload.create(HOME, "x".repeat(49)));
        assertEquals(List.of("Kitchen"), zoneNames());
        assertTrue(home().smartHome().zone("kitchen").fixtureIds().isEmpty());
    }

    /** The update the Save button sends carries the pattern's name, which the server builds the values from. */
    @Test
    void patternUpdateCarriesItsNameAcrossTheWire() {
        ByteBuf buffer = Unpooled.buffer();
        PatternCommandPayload.STREAM_CODEC.encode(buffer, PatternCommandPayload.update(HOME, "evening", entry("Evening")));
        PatternCommandPayload decoded = PatternCommandPayload.STREAM_CODEC.decode(buffer);
        assertEquals("Evening", decoded.values().name());
        assertEquals(0x23FF5A, decoded.values().primary());
        assertEquals("evening", decoded.values().toPattern().key());
    }

    static PatternLibrarySyncPayload.Entry entry(String name) {
        return new PatternLibrarySyncPayload.Entry("", name, false, 0, 0xFF23FF5A, 0, 1.0F, 0.5F, 0, 120);
    }

    static String send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload, new CustomPacketPayload[0]);
        return run("tick 1");
    }
}
