/*
 * Holds a zone's lighting state together with the fixture ids, pixel ids and group keys that
 * belong to it. groupKeys is an index that the home model clears and refills from the groups' zone
 * keys. The assign methods and normalize keep each id in a single zone.
 */
package dev.teldezo.domain.smarthome;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SmartZone {
    private final String key;
    private String name;
    private SmartLightingState state = SmartLightingState.INHERIT;
    private final Set<String> fixtureIds = new LinkedHashSet<>();
    private final Set<String> pixelIds = new LinkedHashSet<>();
    private final Set<String> groupKeys = new LinkedHashSet<>();

    SmartZone(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String key() { return key; }
    public String name() { return name; }
    void setName(String name) { this.name = name; }
    public SmartLightingState state() { return state; }
    void setState(SmartLightingState state) {
        // A null state is stored as INHERIT, so the resolver can layer it without checking for
        // null.
        this.state = state == null ? SmartLightingState.INHERIT : state;
    }
    public Set<String> fixtureIds() { return fixtureIds; }
    public Set<String> pixelIds() { return pixelIds; }
    public Set<String> groupKeys() { return groupKeys; }
}
