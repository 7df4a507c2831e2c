// Plain stand-in for Minecraft: what renderers submit for a frame (custom geometry, block model parts).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

/** {@link RenderRecorder#collector()} gives the host's implementation, which records everything. */
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer);

    void submitBlockModel(PoseStack pose, RenderType renderType, List<BlockStateModelPart> parts, int[] tintColors,
            int packedLight, int packedOverlay, int outlineColor);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
