// Plain stand-in for Minecraft: bakes one face of a box (in 1/16 block units) into a quad with its four corners.
package net.minecraft.client.resources.model.cuboid;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class FaceBakery {
    /**
     * Corners of the {@code facing} side of the box from..to, in block units (0..1), transformed
     * by the model state. The rotation argument is accepted and not applied.
     */
    public static BakedQuad bakeQuad(ModelBaker baker, Vector3fc from, Vector3fc to, CuboidFace face,
            Material.Baked material, Direction facing, ModelState modelState, @Nullable Object rotation,
            boolean shade, int lightEmission) {
        int axis = facing.getAxis().ordinal();
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        float[] min = {from.x() / 16.0F, from.y() / 16.0F, from.z() / 16.0F};
        float[] max = {to.x() / 16.0F, to.y() / 16.0F, to.z() / 16.0F};
        float fixed = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? max[axis] : min[axis];
        float[][] corners = {{min[a], min[b]}, {min[a], max[b]}, {max[a], max[b]}, {max[a], min[b]}};
        Matrix4fc transform = modelState.transformation();
        Vector3fc[] positions = new Vector3fc[4];
        Vector2fc[] uvs = new Vector2fc[4];
        CuboidFace.UVs faceUvs = face.uvs() == null ? new CuboidFace.UVs(0, 0, 16, 16) : face.uvs();
        for (int i = 0; i < 4; i++) {
            float[] point = new float[3];
            point[axis] = fixed;
            point[a] = corners[i][0];
            point[b] = corners[i][1];
            Vector3f position = new Vector3f(point[0] - 0.5F, point[1] - 0.5F, point[2] - 0.5F);
            transform.transformPosition(position);
            positions[i] = position.add(0.5F, 0.5F, 0.5F);
            uvs[i] = new Vector2f(i < 2 ? faceUvs.minU() / 16.0F : faceUvs.maxU() / 16.0F, i == 0 || i == 3 ? faceUvs.minV() / 16.0F : faceUvs.maxV() / 16.0F);
        }
        return new BakedQuad(positions, uvs, facing, face.tintIndex(), material, shade, lightEmission);
    }
}
