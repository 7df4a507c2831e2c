package dev.teldezo.client;

import net.neoforged.fml.ModList;

/**
 * Detects the Iris shader loader. Shader packs replace the world shaders, so the coloured light
 * backends and the batched renderer check this before drawing with their own pipelines.
 */
public final class IrisShaderCompat {
    public static final String MOD_ID = "iris";

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    private IrisShaderCompat() {
    }
}
