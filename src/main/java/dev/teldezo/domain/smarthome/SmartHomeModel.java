/*
 * Owns the whole smart-home configuration: zones, groups, scenes, and state overrides per fixture
 * and per pixel, each kept in an insertion-ordered map so that iteration order is the user's
 * ordering. Methods that take a name turn it into a lowercase key through key, while methods that
 * take a key use it exactly as given. Membership edits keep each fixture or pixel in one zone and
 * keep a zoned group's members inside that zone; after loading through the restore methods,
 * normalize repairs what the loaded data broke. rebuildGroupKeys recomputes the per-zone group
 * index that the resolver reads, and runs after zone renames, group moves, group deletions and at
 * the end of normalize.
 */
package dev.teldezo.domain.smarthome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SmartHomeModel {
    public static final int MAX_NAME_LENGTH = 48;

    private final Map<String, SmartZone> zones = new LinkedHashMap<>();
    private final Map<String, SmartGroup> groups = new LinkedHashMap<>();
    private final Map<String, SmartLightingState> fixtureOverrides = new LinkedHashMap<>();
    private final Map<String, SmartLightingState> pixelOverrides = new LinkedHashMap<>();
    private final Map<String, SmartScene> scenes = new LinkedHashMap<>();

    /**
     * Strips surrounding whitespace, then lowercases with the root locale so keys do not depend on
     * the platform language; e.g. "  Living Room " becomes "living room". The 1-48 length check
     * runs on the stripped text, and null is treated as empty, so both throw.
     */
    public static String key(String name) {
        var key = name == null ? "" : name.strip().toLowerCase(Locale.ROOT);
        if (key.isEmpty() || key.length() > MAX_NAME_LENGTH)
            throw new IllegalArgumentException("Smart-home names must contain 1-48 characters");
        return key;
    }

    public Collection<SmartZone> zones() { return zones.values(); }
    public Collection<SmartGroup> groups() { return groups.values(); }
    public SmartZone zone(String zoneKey) { return zones.get(zoneKey); }
    public SmartGroup group(String groupKey) { return groups.get(groupKey); }
    public Map<String, SmartLightingState> fixtureOverrides() { return fixtureOverrides; }
    public Map<String, SmartLightingState> pixelOverrides() { return pixelOverrides; }
    public boolean isEmpty() { return zones.isEmpty() && groups.isEmpty() && fixtureOverrides.isEmpty() && pixelOverrides.isEmpty() && scenes.isEmpty(); }

    public Collection<SmartScene> scenes() { return scenes.values(); }
    public SmartScene scene(String sceneKey) { return scenes.get(sceneKey); }

    public SmartScene requireScene(String name) {
        var scene = scenes.get(key(name));
        if (scene == null) throw new IllegalArgumentException("Unknown scene: " + name);
        return scene;
    }

    public static final int MAX_SCENES = 32;

    /**
     * Re-capturing an existing name is allowed even at the 32-scene limit and keeps that scene's
     * original display name. Its old states are cleared first, so zones deleted since then drop
     * out of the snapshot.
     */
    public SmartScene captureScene(String name) {
        var key = key(name);
        if (!scenes.containsKey(key) && scenes.size() >= MAX_SCENES)
            throw new IllegalArgumentException("A controller can hold at most " + MAX_SCENES + " scenes");
        var scene = scenes.computeIfAbsent(key, ignored -> new SmartScene(key, name.strip()));
        scene.zoneStates().clear();
        for (var zone : zones.values()) scene.zoneStates().put(zone.key(), zone.state());
        return scene;
    }

    /** Stamps a scene's states onto the live zones; returns the zone keys written to. */
    public List<String> applyScene(String sceneKey) {
        var scene = scenes.get(sceneKey);
        if (scene == null) throw new IllegalArgumentException("Unknown scene: " + sceneKey);
        var applied = new ArrayList<String>();
        // Scene entries for zones that no longer exist are skipped, and zones absent from the
        // scene keep their current state; the returned keys follow the scene's entry order.
        for (var entry : scene.zoneStates().entrySet()) {
            var zone = zones.get(entry.getKey());
            if (zone == null) continue;
            zone.setState(entry.getValue());
            applied.add(zone.key());
        }
        return applied;
    }

    /**
     * A rename that only changes case or surrounding spaces keeps the key and updates just the
     * display name. Otherwise a copy under the new key replaces the scene, and the map is rebuilt
     * so the scene keeps its place in the list.
     */
    public void renameScene(String sceneKey, String newName) {
        var scene = scenes.get(sceneKey);
        if (scene == null) throw new IllegalArgumentException("Unknown scene: " + sceneKey);
        var newKey = key(newName);
        if (newKey.equals(sceneKey)) {
            scene.setName(newName.strip());
            return;
        }
        if (scenes.containsKey(newKey))
            throw new IllegalArgumentException("A scene named " + newName + " already exists");
        var renamed = new SmartScene(newKey, newName.strip());
        renamed.zoneStates().putAll(scene.zoneStates());
        var ordered = new ArrayList<>(scenes.values());
        scenes.clear();
        for (var existing : ordered) {
            var kept = existing == scene ? renamed : existing;
            scenes.put(kept.key(), kept);
        }
    }

    public void deleteScene(String sceneKey) {
        if (scenes.remove(sceneKey) == null) throw new IllegalArgumentException("Unknown scene: " + sceneKey);
    }

    /**
     * Merges the given states into an existing scene of that name rather than replacing them, and
     * keeps that scene's display name.
     */
    public SmartScene restoreScene(String name, Map<String, SmartLightingState> zoneStates) {
        var key = key(name);
        var scene = scenes.computeIfAbsent(key, ignored -> new SmartScene(key, name.strip()));
        scene.zoneStates().putAll(zoneStates);
        return scene;
    }

    /**
     * If the key is taken, the existing zone is returned unchanged, so a later "KITCHEN" call
     * gives back the zone first created as "Kitchen".
     */
    public SmartZone createZone(String name) {
        var key = key(name);
        return zones.computeIfAbsent(key, ignored -> new SmartZone(key, name.strip()));
    }

    public SmartZone requireZone(String name) {
        var zone = zones.get(key(name));
        if (zone == null) throw new IllegalArgumentException("Unknown zone: " + name);
        return zone;
    }

    public void renameZone(String zoneKey, String newName) {
        var zone = zones.get(zoneKey);
        if (zone == null) throw new IllegalArgumentException("Unknown zone: " + zoneKey);
        var newKey = key(newName);
        if (newKey.equals(zoneKey)) {
            zone.setName(newName.strip());
            return;
        }
        if (zones.containsKey(newKey))
            throw new IllegalArgumentException("A zone named " + newName + " already exists");
        // The replacement copies the state and members but not groupKeys; the rebuild at the end
        // refills those once the groups point at newKey.
        var renamed = new SmartZone(newKey, newName.strip());
        renamed.setState(zone.state());
        renamed.fixtureIds().addAll(zone.fixtureIds());
        renamed.pixelIds().addAll(zone.pixelIds());
        // The zone map must be rebuilt in order so the renamed zone remains where it was.
        var ordered = new ArrayList<>(zones.values());
        zones.clear();
        for (var existing : ordered) {
            var kept = existing == zone ? renamed : existing;
            zones.put(kept.key(), kept);
        }
        for (var group : groups.values()) if (zoneKey.equals(group.zoneKey())) group.setZoneKey(newKey);
        for (var scene : scenes.values()) {
            // Move any remembered state over to the new key.
            var remembered = scene.zoneStates().remove(zoneKey);
            // The moved entry lands at the end of that scene's order, which changes the order in
            // which applyScene reports it.
            if (remembered != null) scene.zoneStates().put(newKey, remembered);
        }
        rebuildGroupKeys();
    }

    public void deleteZone(String zoneKey) {
        if (zones.remove(zoneKey) == null) throw new IllegalArgumentException("Unknown zone: " + zoneKey);
        // Groups in the deleted zone are removed outright rather than detached; the zone's
        // fixtures and pixels become unzoned, while their overrides stay.
        groups.values().removeIf(group -> zoneKey.equals(group.zoneKey()));
        // Drop the deleted zone from every scene as well.
        for (var scene : scenes.values()) scene.zoneStates().remove(zoneKey);
    }

    public void setZoneState(String name, SmartLightingState state) {
        requireZone(name).setState(state);
    }

    /** Moves a zone to a new position in the zone ordering. */
    public void moveZone(String zoneKey, int targetIndex) {
        var zone = zones.get(zoneKey);
        if (zone == null) throw new IllegalArgumentException("Unknown zone: " + zoneKey);
        if (targetIndex < 0 || targetIndex >= zones.size())
            throw new IllegalArgumentException("Zone position is out of range: " + targetIndex);
        var ordered = new ArrayList<>(zones.values());
        int currentIndex = ordered.indexOf(zone);
        if (currentIndex == targetIndex) return;
        // E.g. with order a, b, c and c moved to 0: removing index 2 leaves a, b, and inserting at
        // 0 gives c, a, b. The map only keeps insertion order, so it is cleared and refilled.
        ordered.remove(currentIndex);
        ordered.add(targetIndex, zone);
        zones.clear();
        for (var orderedZone : ordered) zones.put(orderedZone.key(), orderedZone);
    }

    /**
     * An existing group is returned as is, so the priority argument only applies to a new group.
     */
    public SmartGroup createGroup(String name, int priority) {
        var key = key(name);
        var existing = groups.get(key);
        if (existing != null) return existing;
        var group = new SmartGroup(key, name.strip(), priority);
        groups.put(key, group);
        return group;
    }

    public SmartGroup requireGroup(String name) {
        var group = groups.get(key(name));
        if (group == null) throw new IllegalArgumentException("Unknown group: " + name);
        return group;
    }

    public void addGroupToZone(String groupName, String zoneName) {
        var group = requireGroup(groupName);
        var zone = requireZone(zoneName);
        // The zone key is set before the loops so that assignFixture and assignPixel, which strip
        // members from groups of other zones, leave this group's sets alone while they are being
        // iterated. Each member also leaves its old zone.
        group.setZoneKey(zone.key());
        for (var fixtureId : group.fixtureIds()) assignFixture(zone.key(), fixtureId);
        for (var pixelId : group.pixelIds()) assignPixel(zone.key(), pixelId);
        rebuildGroupKeys();
    }

    public void setGroupPriority(String groupKey, int priority) {
        var group = groups.get(groupKey);
        if (group == null)
            throw new IllegalArgumentException("Unknown group: " + groupKey);
        group.setPriority(priority);
    }

    /**
     * The group's fixtures and pixels stay in its zone; only the group and its entry in the zone's
     * index go.
     */
    public void deleteGroup(String groupKey) {
        if (groups.remove(groupKey) == null) throw new IllegalArgumentException("Unknown group: " + groupKey);
        rebuildGroupKeys();
    }

    public void setGroupState(String name, SmartLightingState state) {
        requireGroup(name).setState(state);
    }

    public void assignFixtureToGroup(String groupName, String fixtureId) {
        var group = requireGroup(groupName);
        // A zoned group first pulls the fixture into its zone, which also removes it from groups
        // of other zones; an unzoned group just records the id.
        if (group.zoneKey() != null) assignFixture(group.zoneKey(), fixtureId);
        group.fixtureIds().add(fixtureId);
    }

    public void assignPixelToGroup(String groupName, String pixelId) {
        var group = requireGroup(groupName);
        if (group.zoneKey() != null) assignPixel(group.zoneKey(), pixelId);
        group.pixelIds().add(pixelId);
    }

    /** A member belongs to one zone; reassignment removes it from every old zone and group. */
    public String assignFixture(String zoneKey, String fixtureId) {
        var zone = zones.get(zoneKey);
        if (zone == null) throw new IllegalArgumentException("Unknown zone: " + zoneKey);
        var previous = zoneOfFixture(fixtureId);
        // Returns the previous zone key, or null if the fixture was unzoned; if the fixture is
        // already in this zone, nothing changes.
        if (zoneKey.equals(previous)) return previous;
        for (var other : zones.values()) if (other != zone) other.fixtureIds().remove(fixtureId);
        // Groups with a null zone key fail the equals test, so they lose the fixture too, while
        // groups of the target zone keep it.
        for (var group : groups.values()) if (!zoneKey.equals(group.zoneKey())) group.fixtureIds().remove(fixtureId);
        zone.fixtureIds().add(fixtureId);
        return previous;
    }

    /**
     * Same rules as assignFixture, applied to pixel ids.
     */
    public String assignPixel(String zoneKey, String pixelId) {
        var zone = zones.get(zoneKey);
        if (zone == null) throw new IllegalArgumentException("Unknown zone: " + zoneKey);
        var previous = zoneOfPixel(pixelId);
        if (zoneKey.equals(previous)) return previous;
        for (var other : zones.values()) if (other != zone) other.pixelIds().remove(pixelId);
        for (var group : groups.values()) if (!zoneKey.equals(group.zoneKey())) group.pixelIds().remove(pixelId);
        zone.pixelIds().add(pixelId);
        return previous;
    }

    /**
     * Removes the fixture from every zone and group and returns the zone it was in, or null; its
     * entry in fixtureOverrides is kept.
     */
    public String unassignFixture(String fixtureId) {
        var previous = zoneOfFixture(fixtureId);
        for (var zone : zones.values()) zone.fixtureIds().remove(fixtureId);
        for (var group : groups.values()) group.fixtureIds().remove(fixtureId);
        return previous;
    }

    public String unassignPixel(String pixelId) {
        var previous = zoneOfPixel(pixelId);
        for (var zone : zones.values()) zone.pixelIds().remove(pixelId);
        for (var group : groups.values()) group.pixelIds().remove(pixelId);
        return previous;
    }

    public String zoneOfFixture(String fixtureId) {
        // Linear scan in zone order; if loaded data lists an id in two zones before normalize
        // runs, the first zone is reported.
        for (var zone : zones.values()) if (zone.fixtureIds().contains(fixtureId)) return zone.key();
        return null;
    }

    public String zoneOfPixel(String pixelId) {
        for (var zone : zones.values()) if (zone.pixelIds().contains(pixelId)) return zone.key();
        return null;
    }

    /**
     * A pixel's own zone takes precedence over its fixture's; e.g. a fixture in kitchen with its
     * pixel in hall gives hall. The result is null only when neither is zoned.
     */
    public String zoneOf(String fixtureId, String pixelId) {
        var byPixel = zoneOfPixel(pixelId);
        return byPixel != null ? byPixel : zoneOfFixture(fixtureId);
    }

    /**
     * Overrides are keyed by id alone and apply whether or not the fixture is zoned; the resolver
     * layers them above zone and group state.
     */
    public void setFixtureState(String fixtureId, SmartLightingState state) {
        fixtureOverrides.put(fixtureId, state);
    }

    public void setPixelState(String pixelId, SmartLightingState state) {
        pixelOverrides.put(pixelId, state);
    }

    /**
     * Adds to an existing zone of that name instead of replacing its members, and leaves ids
     * listed in other zones where they are; normalize settles ownership afterwards.
     */
    public SmartZone restoreZone(String name, SmartLightingState state, Collection<String> fixtureIds, Collection<String> pixelIds) {
        var zone = createZone(name);
        zone.setState(state);
        zone.fixtureIds().addAll(fixtureIds);
        zone.pixelIds().addAll(pixelIds);
        return zone;
    }

    /**
     * A null or blank zone key loads as unzoned; a key naming no zone is kept here and cleared
     * later by normalize. An existing group keeps its priority.
     */
    public SmartGroup restoreGroup(String name, int priority, String zoneKey, SmartLightingState state,
                                   Collection<String> fixtureIds, Collection<String> pixelIds) {
        var group = createGroup(name, priority);
        group.setZoneKey(zoneKey == null || zoneKey.isBlank() ? null : zoneKey);
        group.setState(state);
        group.fixtureIds().addAll(fixtureIds);
        group.pixelIds().addAll(pixelIds);
        return group;
    }

    /** Enforces zone references, single zone ownership and zone supersets of their groups. */
    public void normalize() {
        for (var group : groups.values()) {
            // Groups pointing at a missing zone become unzoned, which also makes the zone lookup
            // further down non-null.
            if (group.zoneKey() != null && !zones.containsKey(group.zoneKey())) group.setZoneKey(null);
        }
        var fixtureOwner = new LinkedHashMap<String, String>();
        var pixelOwner = new LinkedHashMap<String, String>();
        for (var zone : zones.values()) {
            // putIfAbsent records the first zone in map order as the owner, and a later zone that
            // lists the same id drops it; e.g. f1 listed in zones a then b stays only in a.
            zone.fixtureIds().removeIf(id -> fixtureOwner.putIfAbsent(id, zone.key()) != null);
            zone.pixelIds().removeIf(id -> pixelOwner.putIfAbsent(id, zone.key()) != null);
        }
        for (var group : groups.values()) {
            var zoneKey = group.zoneKey();
            if (zoneKey == null) {
                // Unzoned groups cannot hold members, so they are emptied.
                group.fixtureIds().clear();
                group.pixelIds().clear();
                continue;
            }
            var zone = zones.get(zoneKey);
            // An id that no zone owns is claimed by the group's zone and kept; one owned by
            // another zone is dropped. E.g. a group in b listing f1 (owned by a) and f2 (unowned)
            // keeps only f2, which the next lines add to b.
            group.fixtureIds().removeIf(id -> !zoneKey.equals(fixtureOwner.computeIfAbsent(id, ignored -> zoneKey)));
            group.pixelIds().removeIf(id -> !zoneKey.equals(pixelOwner.computeIfAbsent(id, ignored -> zoneKey)));
            zone.fixtureIds().addAll(group.fixtureIds());
            zone.pixelIds().addAll(group.pixelIds());
        }
        rebuildGroupKeys();
    }

    /**
     * Recomputes each zone's groupKeys from the groups' zone keys, in group map order;
     * SmartResolver finds a member's groups only through this index.
     */
    private void rebuildGroupKeys() {
        for (var zone : zones.values()) zone.groupKeys().clear();
        for (var group : groups.values()) {
            var zone = group.zoneKey() == null ? null : zones.get(group.zoneKey());
            if (zone != null) zone.groupKeys().add(group.key());
        }
    }

    /**
     * Empties all five maps, so isEmpty returns true afterwards.
     */
    public void clear() {
        zones.clear();
        groups.clear();
        fixtureOverrides.clear();
        pixelOverrides.clear();
        scenes.clear();
    }
}
