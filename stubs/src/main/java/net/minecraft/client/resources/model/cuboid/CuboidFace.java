// Plain stand-in for Minecraft: one face of a model cuboid (cull face, tint index, texture slot, UVs, rotation).
package net.minecraft.client.resources.model.cuboid;

import com.mojang.math.Quadrant;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public record CuboidFace(@Nullable Direction cullForDirection, int tintIndex, String texture, @Nullable UVs uvs,
        Quadrant rotation) {
    public record UVs(float minU, float minV, float maxU, float maxV) {
    }
}
