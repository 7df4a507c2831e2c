package dev.teldezo.domain.smarthome;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named snapshot of zone states, applied back onto the zones it remembers. */
public final class SmartScene {
    private final String key;
    private String name;
    private final Map<String, SmartLightingState> zoneStates = new LinkedHashMap<>();

    SmartScene(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String key() { return key; }
    public String name() { return name; }
    void setName(String name) { this.name = name; }
    /** Returns the live, insertion-ordered map; SmartHomeModel edits it in place. */
    public Map<String, SmartLightingState> zoneStates() { return zoneStates; }
    public int zoneCount() { return zoneStates.size(); }
}
