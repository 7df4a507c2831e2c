// Plain stand-in for Minecraft: a typed key (registry name + value id); interned so == works.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    /**
     * Keys stay in this map for the life of the process, unlike Minecraft, whose weak interner
     * lets unused keys be collected.
     */
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) { this.registryName = registryName; this.identifier = identifier; }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + "/" + id, k -> new ResourceKey<>(registry, id));
    }
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier id) { return intern(registryKey.identifier, id); }
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) { return intern(Identifier.withDefaultNamespace("root"), id); }

    public Identifier identifier() { return identifier; }
    public Identifier location() { return identifier; }
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
}
