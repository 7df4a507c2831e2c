// Plain stand-in for Minecraft: baked models by key; standalone models are put in by the host after baking.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();

    /** The baked standalone model, or null when none was baked for the key. */
    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }

    public void hostPut(StandaloneModelKey<?> key, Object model) {
        standalone.put(key, model);
    }
}
