// Plain stand-in for NeoForge: a named kind of block capability (handler type T, context type C such as a side).
package net.neoforged.neoforge.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class BlockCapability<T, C> {
    private static final Map<String, BlockCapability<?, ?>> CREATED = new LinkedHashMap<>();

    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The same name, type and context always give the same capability object. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        String key = String.valueOf(name);
        BlockCapability<?, ?> existing = CREATED.get(key);
        if (existing != null) {
            if (existing.typeClass != typeClass || existing.contextClass != contextClass) {
                throw new IllegalArgumentException("Capability " + key + " already exists with other types");
            }
            return (BlockCapability<T, C>) existing;
        }
        BlockCapability<T, C> created = new BlockCapability<>(name, typeClass, contextClass);
        CREATED.put(key, created);
        return created;
    }

    public static <T> BlockCapability<T, Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /**
     * Unlike NeoForge, this stub exposes only name(); it has no public typeClass() or
     * contextClass() accessors, though create still compares both.
     */
    public Identifier name() {
        return name;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
