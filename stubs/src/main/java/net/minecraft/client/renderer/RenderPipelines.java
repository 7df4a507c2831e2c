// Plain stand-in for Minecraft: stock pipelines and snippets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Only these two entries exist here; Minecraft defines many more pipelines and snippets.
 */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET =
            new RenderPipeline.Snippet("matrices_fog", List.of(), List.of());
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build();

    private RenderPipelines() {
    }
}
