// Plain stand-in for Minecraft: GL state calls, inert here (the last shader textures and colour are kept).
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderSystem {
    private static final Map<Integer, Identifier> SHADER_TEXTURES = new HashMap<>();
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    /**
     * These state calls do nothing here, whereas Minecraft changes the OpenGL depth, cull and
     * blend state.
     */
    public static void enableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableCull() {
    }

    public static void disableBlend() {
    }

    public static void setShaderTexture(int unit, Identifier texture) {
        SHADER_TEXTURES.put(unit, texture);
    }

    public static Identifier getShaderTexture(int unit) {
        return SHADER_TEXTURES.get(unit);
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }
}
