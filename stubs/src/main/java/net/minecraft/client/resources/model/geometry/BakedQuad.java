// Plain stand-in for Minecraft: a baked quad: four corner positions (block units) and texture coordinates, facing, tint index, material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.joml.Vector2fc;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, Vector2fc[] uvs, Direction direction, int tintIndex, Material.Baked material,
        boolean shade, int lightEmission) {
    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public Vector2fc uv(int vertex) {
        return uvs[vertex];
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }
}
