/*
 * Exercises the smart-home model: name-to-key rules, the rule that each fixture or pixel belongs
 * to one zone, renames and moves that carry keys through groups and scenes, scene capture and
 * apply, normalising restored data, and the resolver that stacks global, zone, group, fixture and
 * pixel states into one result. Null fields in a lighting state inherit from the layer below, so
 * each test sets only the fields it checks.
 */
package dev.teldezo.domain.smarthome;

import dev.teldezo.domain.color.RgbColor;
import org.junit.jupiter.api.Test;

import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

class SmartHomeTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;
    static final RgbColor RED = new RgbColor(255, 0, 0), GREEN = new RgbColor(0, 255, 0), BLUE = new RgbColor(0, 0, 255);
    /**
     * Global baseline: enabled at full brightness with no colour.
     */
    static final SmartLightingState GLOBAL = state(true, null, 1.0);
    static final Map<String, Boolean> NONE = Map.of();

    /**
     * Only enabled, primary and brightness are set; every other field is left null.
     */
    static SmartLightingState state(Boolean enabled, RgbColor primary, Double brightness) {
        return new SmartLightingState(enabled, primary, null, brightness, null, null, null, null, null, null);
    }

    static SmartHomeModel zones(String... names) {
        var home = new SmartHomeModel();
        for (var name : names) home.createZone(name);
        return home;
    }

    static List<String> zoneKeys(SmartHomeModel home) { return home.zones().stream().map(SmartZone::key).toList(); }

    @Test void namesNormaliseToOneKey() {
        assertEquals("kitchen", SmartHomeModel.key("  Kitchen "));
        // Keys are trimmed and lower-cased; 48 characters is the limit, and null, blank or longer
        // names are rejected.
        assertEquals("x".repeat(48), SmartHomeModel.key("X".repeat(48)));
        for (String bad : new String[] {null, "   ", "x".repeat(49)}) assertThrows(IAE, () -> SmartHomeModel.key(bad));
        var home = zones(" Kitchen ");
        // Creating a zone under an existing key returns that zone and keeps its first display
        // name.
        assertSame(home.zone("kitchen"), home.createZone("KITCHEN"));
        assertEquals("Kitchen", home.zone("kitchen").name());
    }

    @Test void aMemberBelongsToOneZoneAndLeavesOtherZonesGroups() {
        var home = zones("A", "B");
        home.createGroup("G", 0);
        home.addGroupToZone("g", "a");
        home.assignFixtureToGroup("g", "f1");
        assertEquals("a", home.assignFixture("b", "f1")); // returns the previous zone
        // Moving f1 to zone b also removes it from zone a's group g.
        assertFalse(home.zone("a").fixtureIds().contains("f1") || home.group("g").fixtureIds().contains("f1"));
        home.createGroup("U", 0);
        home.assignFixtureToGroup("u", "f1"); // an unattached group only records the member
        // A group with no zone does not change which zone its members belong to.
        assertEquals("b", home.zoneOfFixture("f1"));
        home.addGroupToZone("u", "a"); // attaching pulls its members into the zone
        assertEquals("a", home.zoneOfFixture("f1"));
        assertEquals(Set.of("g", "u"), home.zone("a").groupKeys());
        // Deleting a zone deletes its attached groups and frees their members.
        home.deleteZone("a"); // attached groups go with their zone
        assertNull(home.group("u"));
        assertNull(home.zoneOfFixture("f1"));
    }

    @Test void renameAndMoveKeepOrderAndCarryReferences() {
        var home = zones("a", "b", "c");
        // The zone moves to index 2, shifting the others up.
        home.moveZone("a", 2);
        assertEquals(List.of("b", "c", "a"), zoneKeys(home));
        home.createGroup("G", 0);
        home.addGroupToZone("g", "c");
        home.setZoneState("c", state(true, RED, null));
        home.captureScene("S");
        // The rename rewrites the group's zone key, the zone's group set and the scene's state
        // entry.
        home.renameZone("c", " Den ");
        assertEquals(List.of("b", "den", "a"), zoneKeys(home));
        assertEquals("den", home.group("g").zoneKey());
        assertEquals(Set.of("g"), home.zone("den").groupKeys());
        assertEquals(RED, home.scene("s").zoneStates().get("den").primary());
        // Renaming onto another zone's key is rejected.
        assertThrows(IAE, () -> home.renameZone("den", "B"));
        home.renameZone("den", "DEN"); // same key: only the display name changes
        assertEquals("DEN", home.zone("den").name());
    }

    @Test void resolverLayersZoneThenGroupsByPriorityThenFixtureThenPixel() {
        var home = zones("Z");
        home.setZoneState("z", state(null, RED, 0.8));
        home.createGroup("High", 5);
        home.createGroup("Low", 1);
        home.addGroupToZone("high", "z");
        home.addGroupToZone("low", "z");
        home.setGroupState("high", state(null, BLUE, null));
        home.setGroupState("low", state(null, GREEN, null));
        // Fixture f matches Low by fixture and its pixel f:0 matches High by pixel.
        home.assignFixtureToGroup("low", "f");
        home.assignPixelToGroup("high", "f:0"); // a group matches by pixel as well
        home.setFixtureState("f", state(null, null, 0.3));
        home.setPixelState("f:1", state(null, null, 0.1));
        // For f:0: zone red 0.8, then Low's green, then High's blue by higher priority, then
        // fixture brightness 0.3, with enabled from global.
        assertEquals(new SmartResolver.Resolved(state(true, BLUE, 0.3), "z"),
                SmartResolver.resolve(home, GLOBAL, NONE, NONE, "f", "f:0"));
        // f:1 matches only Low, so it is green; its pixel state then overrides brightness with
        // 0.1.
        assertEquals(state(true, GREEN, 0.1), SmartResolver.resolve(home, GLOBAL, NONE, NONE, "f", "f:1").state());
        // Zone redstone replaces the enabled flag; a group's redstone, applied later, can turn it back.
        var zoneOff = Map.of("z", false);
        assertFalse(SmartResolver.resolve(home, GLOBAL, zoneOff, NONE, "f", "f:1").state().enabled());
        assertTrue(SmartResolver.resolve(home, GLOBAL, zoneOff, Map.of("low", true), "f", "f:1").state().enabled());
        // A pixel's own zone beats its fixture's; an unzoned member gets global plus its overrides.
        home.createZone("Y");
        home.assignPixel("y", "f:2");
        assertEquals("y", SmartResolver.resolve(home, GLOBAL, NONE, NONE, "f", "f:2").zoneKey());
        // Fixture x and pixel f:1 have no zone, so the zone key is empty and the pixel override
        // still applies.
        assertEquals(new SmartResolver.Resolved(state(true, null, 0.1), ""),
                SmartResolver.resolve(home, GLOBAL, NONE, NONE, "x", "f:1"));
    }

    @Test void scenesCaptureZoneStatesAndApplyThemBack() {
        var home = zones("A", "B");
        var red = state(true, RED, null);
        var off = state(false, null, null);
        home.setZoneState("a", red);
        var scene = home.captureScene(" Evening ");
        // Zones with no state of their own are captured as INHERIT.
        assertEquals(Map.of("a", red, "b", SmartLightingState.INHERIT), scene.zoneStates());
        home.setZoneState("a", off);
        // Applying returns the keys of the zones it changed, in zone order.
        assertEquals(List.of("a", "b"), home.applyScene("evening"));
        assertEquals(red, home.zone("a").state());
        home.restoreScene("Ghost", Map.of("gone", off, "b", off));
        assertEquals(List.of("b"), home.applyScene("ghost")); // zones that no longer exist are skipped
        home.deleteZone("b");
        // Deleting a zone removes it from scenes already captured.
        assertEquals(Set.of("a"), scene.zoneStates().keySet());
        // Two scenes exist already, so this fills up to MAX_SCENES.
        for (int i = 2; i < SmartHomeModel.MAX_SCENES; i++) home.captureScene("s" + i);
        assertThrows(IAE, () -> home.captureScene("one more"));
        assertSame(scene, home.captureScene("EVENING")); // recapture works at the cap and keeps the first name
        assertEquals("Evening", scene.name());
    }

    @Test void normalizeLeavesEachIdInOneZoneAndZonesCoveringTheirGroups() {
        var home = new SmartHomeModel();
        // restoreZone and restoreGroup accept overlapping and dangling data that normalize must
        // untangle.
        home.restoreZone("A", null, List.of("f1"), List.of());
        home.restoreZone("B", null, List.of("f1", "f2"), List.of());
        home.restoreGroup("G", 0, "b", null, List.of("f1", "f3"), List.of());
        home.restoreGroup("U", 0, "nowhere", null, List.of("f4"), List.of());
        home.normalize();
        // f1 was listed in both zones; the first zone keeps it.
        assertEquals(Set.of("f1"), home.zone("a").fixtureIds()); // the first zone keeps a duplicate
        // Group g is attached to b, so its member f3 is pulled into b, while f1 is dropped from
        // the group because it stays in zone a.
        assertEquals(Set.of("f2", "f3"), home.zone("b").fixtureIds());
        assertEquals(Set.of("f3"), home.group("g").fixtureIds());
        assertEquals(Set.of("g"), home.zone("b").groupKeys());
        // A group pointing at a missing zone is detached, and its members are cleared.
        assertNull(home.group("u").zoneKey());
        assertTrue(home.group("u").fixtureIds().isEmpty());
    }
}
