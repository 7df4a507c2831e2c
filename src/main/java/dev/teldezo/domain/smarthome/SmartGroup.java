/*
 * Holds a named, prioritised set of fixture and pixel ids that points at most one zone key, plus
 * the lighting state the set layers over its zone. The setters are package-private, so only code
 * in this package changes the name, priority, zone or state. The id sets are returned live and are
 * edited in place by the home model.
 */
package dev.teldezo.domain.smarthome;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SmartGroup {
    private final String key;
    private String name;
    private int priority;
    private String zoneKey;
    private SmartLightingState state = SmartLightingState.INHERIT;
    private final Set<String> fixtureIds = new LinkedHashSet<>();
    private final Set<String> pixelIds = new LinkedHashSet<>();

    SmartGroup(String key, String name, int priority) {
        this.key = key;
        this.name = name;
        this.priority = priority;
    }

    public String key() { return key; }
    public String name() { return name; }
    void setName(String name) { this.name = name; }
    public int priority() { return priority; }
    void setPriority(int priority) { this.priority = priority; }
    public String zoneKey() { return zoneKey; }
    void setZoneKey(String zoneKey) { this.zoneKey = zoneKey; }
    public SmartLightingState state() { return state; }
    void setState(SmartLightingState state) {
        // A null state is stored as INHERIT, so the resolver can call over on it without checking
        // for null.
        this.state = state == null ? SmartLightingState.INHERIT : state;
    }
    public Set<String> fixtureIds() { return fixtureIds; }
    public Set<String> pixelIds() { return pixelIds; }
}
