// Plain stand-in for NeoForge: which mod ids count as loaded (the host runner sets the optional ones).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Always present: the game and the loader. */
    private static final Set<String> BASE = Set.of("minecraft", "neoforge");
    private static final Set<String> optional = new LinkedHashSet<>();
    private static final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return BASE.contains(modId) || containers.containsKey(modId) || optional.contains(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Host hook: replaces the set of optional mods reported as loaded (e.g. computercraft, veil, sodium, iris). */
    public static void hostSetLoaded(Set<String> modIds) {
        optional.clear();
        optional.addAll(modIds);
    }

    static void hostAddContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }
}
