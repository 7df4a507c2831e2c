/*
 * Computes the effective lighting state of one fixture or pixel by layering, from broadest to
 * narrowest: the global state, its zone's state, the zone's redstone reading, each matching group
 * by ascending priority followed by that group's reading, then the fixture override and finally
 * the pixel override. Members without a zone take only the global state and the overrides. The
 * model's zone lookup and the zone's groupKeys index decide which layers apply.
 */
package dev.teldezo.domain.smarthome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class SmartResolver {
    private SmartResolver() {}

    /**
     * zoneKey is the member's zone, or an empty string for an unzoned member.
     */
    public record Resolved(SmartLightingState state, String zoneKey) {}

    public static Resolved resolve(SmartHomeModel home, SmartLightingState global,
                                   Map<String, Boolean> zoneRedstone, Map<String, Boolean> groupRedstone,
                                   String fixtureId, String pixelId) {
        var state = global;
        var zoneKey = home.zoneOf(fixtureId, pixelId);
        if (zoneKey == null) return applyOverrides(home, state, fixtureId, pixelId, "");
        var zone = home.zone(zoneKey);
        // zone cannot be null here, because zoneOf only returns keys it found in the zone map.
        state = zone.state().over(state);
        var zoneReading = zoneRedstone.get(zoneKey);
        // A reading replaces only enabled; a later group state that sets enabled can still change
        // it again.
        if (zoneReading != null) state = state.withEnabled(zoneReading);
        for (var group : matchingGroups(home, zone, fixtureId, pixelId)) {
            state = group.state().over(state);
            var groupReading = groupRedstone.get(group.key());
            if (groupReading != null) state = state.withEnabled(groupReading);
        }
        return applyOverrides(home, state, fixtureId, pixelId, zoneKey);
    }

    private static List<SmartGroup> matchingGroups(SmartHomeModel home, SmartZone zone, String fixtureId, String pixelId) {
        if (zone.groupKeys().isEmpty()) return List.of();
        var matches = new ArrayList<SmartGroup>(zone.groupKeys().size());
        for (var key : zone.groupKeys()) {
            var group = home.group(key);
            // A group matches if it lists either the fixture id or the pixel id.
            if (group != null && (group.fixtureIds().contains(fixtureId) || group.pixelIds().contains(pixelId)))
                matches.add(group);
        }
        // Ascending priority, so higher-priority groups are applied last and win; the stable sort keeps ties in zone order.
        matches.sort(Comparator.comparingInt(SmartGroup::priority));
        return matches;
    }

    private static Resolved applyOverrides(SmartHomeModel home, SmartLightingState state,
                                           String fixtureId, String pixelId, String zoneKey) {
        var fixtureOverride = home.fixtureOverrides().get(fixtureId);
        if (fixtureOverride != null) state = fixtureOverride.over(state);
        var pixelOverride = home.pixelOverrides().get(pixelId);
        // The pixel override is applied last, so it beats the fixture override on any field both
        // set.
        if (pixelOverride != null) state = pixelOverride.over(state);
        return new Resolved(state, zoneKey);
    }
}
