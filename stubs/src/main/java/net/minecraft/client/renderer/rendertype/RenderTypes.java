// Plain stand-in for Minecraft: stock render types.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/**
 * Only solidMovingBlock is offered here; the game's RenderTypes has many more stock types.
 */
public final class RenderTypes {
    private static final RenderType SOLID_MOVING_BLOCK = RenderType.create("solid_moving_block",
            RenderSetup.builder(RenderPipeline.builder()
                    .withLocation(Identifier.withDefaultNamespace("pipeline/solid_moving_block"))
                    .withVertexShader("core/block")
                    .withFragmentShader("core/block")
                    .withSampler("Sampler0")
                    .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
                    .build()).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS).createRenderSetup());

    private RenderTypes() {
    }

    public static RenderType solidMovingBlock() {
        return SOLID_MOVING_BLOCK;
    }
}
