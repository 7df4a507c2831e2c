// Plain stand-in for Minecraft: draws a block entity: extract its frame state, then submit geometry (pose at the block's corner).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(T blockEntity, S state, float partialTick, int lightCoords) {
        state.hostFill(blockEntity, partialTick, lightCoords);
    }

    void submit(S state, PoseStack pose, SubmitNodeCollector collector, Camera camera);

    /** True for a renderer that draws beyond its block: drawn within view distance even when the block is off-screen. */
    default boolean shouldRenderOffScreen() {
        return false;
    }
}
