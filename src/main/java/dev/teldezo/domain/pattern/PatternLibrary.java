package dev.teldezo.domain.pattern;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartHomeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library of named effect patterns. Pure domain: it holds and edits {@link SmartPattern}s, enforces the
 * cap and the built‑in protection rules, and seeds the built‑ins.
 *
 * <p>Pattern keys reuse {@linkplain SmartHomeModel#key(String) the shared normalization}.
 */
public final class PatternLibrary {
    /** Maximum number of patterns a world can hold (built‑ins count toward the cap). */
    public static final int MAX_PATTERNS = 128;

    /** Key for a display name — matches the smart‑home catalog normalization, so lookups agree everywhere. */
    public static String key(String name) {
        return SmartHomeModel.key(name);
    }

    /**
     * Insertion order is the library order. Replacing the value under an existing key keeps its
     * slot; a new key is appended at the end.
     */
    private final Map<String, SmartPattern> patterns = new LinkedHashMap<>();

    /**
     * This is a live view in library order, not a copy, so it reflects later edits.
     */
    public Collection<SmartPattern> patterns() {
        return patterns.values();
    }

    /**
     * Returns null for an unknown key; require throws instead.
     */
    public SmartPattern get(String key) {
        return patterns.get(key);
    }

    public boolean isEmpty() {
        return patterns.isEmpty();
    }

    public SmartPattern require(String key) {
        SmartPattern pattern = patterns.get(key);
        if (pattern == null) {
            throw new IllegalArgumentException("Unknown pattern: " + key);
        }
        return pattern;
    }

    /** Install a pattern as is (no cap or name checks). */
    public void put(SmartPattern pattern) {
        // An existing entry with the same key is replaced in place and keeps its position.
        patterns.put(pattern.key(), pattern);
    }

    /** Create a named custom pattern from another pattern's values. */
    public SmartPattern create(String name, SmartPattern template) {
        String key = key(name);
        // The name check runs before the cap check, so a taken name is reported even when the
        // library is full.
        if (patterns.containsKey(key)) {
            throw new IllegalArgumentException("A pattern named " + name + " already exists");
        }
        if (patterns.size() >= MAX_PATTERNS) {
            throw new IllegalArgumentException("A world can hold at most " + MAX_PATTERNS + " patterns");
        }
        // The key comes from the raw name, but the stored name is stripped. The built-in flag is
        // always false, so a copy of a built-in can be edited.
        SmartPattern created = new SmartPattern(key, name.strip(), false, template.effect(),
                template.primary(), template.secondary(), template.speed(), template.width(),
                template.easing(), template.beatsPerMinute());
        patterns.put(key, created);
        return created;
    }

    /**
     * Rewrite an existing custom pattern's values, keeping its identity (key + name) and position in the
     * library order. Built‑ins are immutable — duplicate first.
     */
    public SmartPattern update(String key, SmartPattern values) {
        SmartPattern existing = require(key);
        if (existing.builtIn()) {
            throw new IllegalArgumentException(
                    "Built-in patterns cannot be edited — duplicate " + existing.name() + " first");
        }
        SmartPattern updated = new SmartPattern(existing.key(), existing.name(), false, values.effect(),
                values.primary(), values.secondary(), values.speed(), values.width(),
                values.easing(), values.beatsPerMinute());
        // The key is unchanged, so the entry keeps its position in the order.
        patterns.put(key, updated);
        return updated;
    }

    /** Copy an existing pattern under a new name. */
    public SmartPattern duplicate(String key, String newName) {
        return create(newName, require(key));
    }

    /** Remove a custom pattern; built‑ins are protected. */
    public void delete(String key) {
        SmartPattern existing = require(key);
        if (existing.builtIn()) {
            throw new IllegalArgumentException("Built-in patterns cannot be deleted");
        }
        patterns.remove(key);
    }

    /** Rename a custom pattern, keeping its order; built‑ins are protected. */
    public void rename(String key, String newName) {
        SmartPattern existing = require(key);
        if (existing.builtIn()) {
            throw new IllegalArgumentException("Built-in patterns cannot be renamed");
        }
        String newKey = key(newName);
        // A new name that normalizes to the same key is allowed and only changes the display name.
        if (!newKey.equals(key) && patterns.containsKey(newKey)) {
            throw new IllegalArgumentException("A pattern named " + newName + " already exists");
        }
        SmartPattern renamed = existing.withName(newKey, newName.strip());
        // The map is rebuilt in order so the renamed entry keeps its slot. Putting the new key
        // directly would append it at the end.
        List<SmartPattern> ordered = new ArrayList<>(patterns.values());
        patterns.clear();
        for (SmartPattern pattern : ordered) {
            SmartPattern kept = pattern.key().equals(key) ? renamed : pattern;
            patterns.put(kept.key(), kept);
        }
    }

    /** Drop everything. */
    public void clear() {
        patterns.clear();
    }

    /** Idempotently add any built‑in missing from the library, preserving user content and order. */
    public void seedBuiltIns() {
        for (SmartPattern pattern : builtIns()) {
            // putIfAbsent neither checks MAX_PATTERNS nor overwrites. Seeding can therefore push
            // the count past the cap, and a custom pattern holding a built-in's key stays and
            // blocks that built-in.
            patterns.putIfAbsent(pattern.key(), pattern);
        }
    }

    /** The fixed built‑in presets. */
    public static List<SmartPattern> builtIns() {
        // A fresh list is built on each call, and its order is the seeding order.
        List<SmartPattern> presets = new ArrayList<>();
        //                 name           effect               primary   secondary  speed width easing                  bpm
        presets.add(builtIn("Fireplace",   EffectType.PULSE,    0xFF8C1E, 0x7A1400, 0.35, 0.60, Easing.EASE_IN_OUT, 90));
        presets.add(builtIn("Candle",      EffectType.SPARKLE,  0xFFB347, 0x4A2000, 0.80, 0.35, Easing.LINEAR,      70));
        // Solid presets repeat the values EffectSpec.solid uses. SOLID reads only the primary
        // color.
        presets.add(builtIn("Daylight",    EffectType.SOLID,    0xFFF4E0, 0xFFF4E0, 1.00, 1.00, Easing.LINEAR,     120));
        presets.add(builtIn("Reading",     EffectType.SOLID,    0xFFE3B8, 0xFFE3B8, 1.00, 1.00, Easing.LINEAR,     120));
        presets.add(builtIn("Movie",       EffectType.GRADIENT, 0x1B1F4B, 0x5B2A86, 0.20, 0.80, Easing.EASE_IN_OUT,  60));
        presets.add(builtIn("Party",       EffectType.CHASE,    0xFF2DE1, 0x1EDCFF, 3.00, 0.12, Easing.LINEAR,     140));
        presets.add(builtIn("Ocean",       EffectType.WIPE,     0x0A4D8C, 0x00C2D1, 0.25, 0.50, Easing.EASE_IN_OUT,  60));
        presets.add(builtIn("Forest",      EffectType.GRADIENT, 0x1E5B2A, 0x8FD16A, 0.15, 0.70, Easing.EASE_IN_OUT,  50));
        presets.add(builtIn("Sunset",      EffectType.GRADIENT, 0xFF6B35, 0x7B2D8E, 0.10, 0.90, Easing.EASE_IN_OUT,  45));
        // RAINBOW renders from hue alone, so these two colors are never shown.
        presets.add(builtIn("Rainbow Flow", EffectType.RAINBOW, 0xFFFFFF, 0x000000, 0.50, 1.00, Easing.LINEAR,     100));
        // A width of 0.50 keeps the strobe on for the first half of each cycle.
        presets.add(builtIn("Alert",       EffectType.STROBE,   0xFF1818, 0x000000, 4.00, 0.50, Easing.LINEAR,    200));
        return presets;
    }

    private static SmartPattern builtIn(String name, EffectType effect, int primary, int secondary,
            double speed, double width, Easing easing, int bpm) {
        return new SmartPattern(key(name), name, true, effect, RgbColor.fromPacked(primary),
                RgbColor.fromPacked(secondary), speed, width, easing, bpm);
    }
}
