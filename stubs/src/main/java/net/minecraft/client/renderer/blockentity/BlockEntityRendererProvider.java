// Plain stand-in for Minecraft: makes a block-entity renderer (e.g. SomeRenderer::new taking the context).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, ? extends S> create(Context context);

    /**
     * This stub's context stores nothing; each getter reads the client instance at call time.
     */
    class Context {
        public ModelManager getModelManager() {
            return Minecraft.getInstance().getModelManager();
        }

        public Font getFont() {
            return Minecraft.getInstance().font;
        }
    }
}
