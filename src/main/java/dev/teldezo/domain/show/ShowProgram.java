/*
 * Holds the editable show state as an immutable record: a live cue, a capped cue list, named
 * fixture groups, a loop flag and a master level. The compact constructor replaces nulls,
 * truncates the cues, enforces the group limit and case-insensitive unique names, and clamps
 * master. Each edit builds a new record through the constructor, so these rules are applied again
 * on every change. A cue index outside the list addresses the live cue in both cue and withCue, so
 * focus and releaseFocus edit either the live look or a stored cue.
 */
package dev.teldezo.domain.show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Immutable cue table, group definitions, and performer live state. */
public record ShowProgram(ShowCue live, List<ShowCue> cues, List<ShowGroup> groups,
                          boolean loop, double master) {
    public static final int MAX_CUES = 64;
    public static final int MAX_GROUPS = 16;
    public static final ShowProgram DEFAULT = new ShowProgram(
            ShowCue.of("Live", ShowLayer.DEFAULT), List.of(), List.of(), true, 1.0);

    public ShowProgram {
        // A null live cue becomes a default cue named "Live" built from ShowLayer.DEFAULT.
        if (live == null) live = ShowCue.of("Live", ShowLayer.DEFAULT);
        // A cue list longer than 64 is cut to its first 64 without an error, while too many groups
        // throws below.
        cues = cues == null ? List.of()
                : List.copyOf(cues.size() > MAX_CUES ? cues.subList(0, MAX_CUES) : cues);
        groups = groups == null ? List.of() : List.copyOf(groups);
        if (groups.size() > MAX_GROUPS)
            throw new IllegalArgumentException("A show can have at most " + MAX_GROUPS + " groups");
        // Names are compared lower-cased in Locale.ROOT, so "Front" and "front" count as
        // duplicates.
        Set<String> names = new HashSet<>();
        for (ShowGroup group : groups)
            if (!names.add(group.name().toLowerCase(Locale.ROOT)))
                throw new IllegalArgumentException("Duplicate group name: " + group.name());
        // master is held to 0..1.
        master = MovementSpec.clamp(master, 0.0, 1.0);
    }

    /**
     * Returns the first group whose name matches ignoring case, or null when none does.
     */
    public ShowGroup group(String name) {
        for (ShowGroup group : groups)
            if (group.name().equalsIgnoreCase(name)) return group;
        return null;
    }

    public ShowProgram withLive(ShowCue value) {
        return new ShowProgram(value, cues, groups, loop, master);
    }

    public ShowProgram withCues(List<ShowCue> value) {
        return new ShowProgram(live, value, groups, loop, master);
    }

    public ShowProgram withGroups(List<ShowGroup> value) {
        return new ShowProgram(live, cues, value, loop, master);
    }

    public ShowProgram withLoop(boolean value) {
        return new ShowProgram(live, cues, groups, value, master);
    }

    public ShowProgram withMaster(double value) {
        return new ShowProgram(live, cues, groups, loop, value);
    }

    /** Copies the current live look into a new cue placed after {@code afterIndex}. */
    public ShowProgram recordCue(String name, int afterIndex) {
        // Rejects the insert at 64 cues instead of leaving the constructor to drop the last cue.
        if (cues.size() >= MAX_CUES)
            throw new IllegalArgumentException("The cue list is full");
        List<ShowCue> copy = new ArrayList<>(cues);
        // With 3 cues, afterIndex 1 inserts at position 2, and afterIndex -1 or 5 appends at
        // position 3.
        int index = afterIndex >= 0 && afterIndex < copy.size() ? afterIndex + 1 : copy.size();
        // The default name is computed before the add, so with 3 cues it is "Cue 4".
        copy.add(index, live.withName(name == null || name.isBlank()
                ? "Cue " + (copy.size() + 1) : name));
        return withCues(copy);
    }

    public ShowCue cue(int index) {
        // Any index out of range, including -1, yields the live cue.
        return index < 0 || index >= cues.size() ? live : cues.get(index);
    }

    public ShowProgram withCue(int index, ShowCue cue) {
        // Matches cue(): an index out of range replaces the live cue.
        if (index < 0 || index >= cues.size()) return withLive(cue);
        List<ShowCue> copy = new ArrayList<>(cues);
        copy.set(index, cue);
        return withCues(copy);
    }

    /**
     * Returns the topmost enabled layer targeting the fixture that has movement or a focus mark
     * for it, else the topmost enabled layer targeting it, or -1.
     */
    public int controllingLayer(ShowCue cue, UUID fixture) {
        int fallback = -1;
        // Scans from the last layer, so later layers count as higher. A layer naming a group that
        // does not exist is skipped.
        for (int index = cue.layers().size() - 1; index >= 0; index--) {
            ShowLayer layer = cue.layers().get(index);
            if (!layer.enabled()) continue;
            ShowGroup group = layer.targetsAll() ? null : group(layer.group());
            if (!layer.targetsAll() && (group == null
                    || !group.fixtures().contains(fixture))) continue;
            if (layer.movement() != null || layer.focus().containsKey(fixture)) return index;
            if (fallback < 0) fallback = index;
        }
        return fallback;
    }

    /** Focuses fixtures in a cue on their controlling layers; fixtures that cannot be focused go to {@code skipped}. */
    public ShowProgram focus(int cueIndex, Map<UUID, FocusPosition> positions, Set<UUID> skipped) {
        // The cue is carried through the loop, so marks added for earlier entries count towards
        // the MAX_FOCUS limit for later ones.
        ShowCue cue = cue(cueIndex);
        for (var entry : positions.entrySet()) {
            int layer = controllingLayer(cue, entry.getKey());
            // A fixture goes into the caller's skipped set when no enabled layer targets it, or
            // when its layer already holds MAX_FOCUS marks and none of them is for this fixture;
            // moving an existing mark is allowed at the limit.
            if (layer < 0 || cue.layers().get(layer).focus().size()
                    >= ShowLayer.MAX_FOCUS && !cue.layers().get(layer).focus()
                    .containsKey(entry.getKey()))
                skipped.add(entry.getKey());
            else cue = cue.withLayer(layer, cue.layers().get(layer)
                    .withFocus(entry.getKey(), entry.getValue()));
        }
        return withCue(cueIndex, cue);
    }

    /** Releases all marks, or only selected fixtures, from a cue. */
    public ShowProgram releaseFocus(int cueIndex, Set<UUID> fixtures) {
        ShowCue cue = cue(cueIndex);
        List<ShowLayer> layers = new ArrayList<>(cue.layers());
        for (int index = 0; index < layers.size(); index++) {
            ShowLayer layer = layers.get(index);
            if (layer.focus().isEmpty()) continue;
            Map<UUID, FocusPosition> copy = new HashMap<>(layer.focus());
            // An empty fixture set clears every mark; otherwise only the listed fixtures are
            // removed.
            if (fixtures.isEmpty()) copy.clear();
            else copy.keySet().removeAll(fixtures);
            layers.set(index, layer.withFocus(copy));
        }
        return withCue(cueIndex, cue.withLayers(layers));
    }
}
