// Plain stand-in for Minecraft: a GPU pipeline description (shaders, blend, vertex format, depth, cull), inert here.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final String vertexShader;
    private final String fragmentShader;
    private final List<String> defines;
    private final List<String> samplers;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final VertexFormat vertexFormat;
    private final VertexFormat.Mode vertexFormatMode;
    private final boolean cull;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.defines = List.copyOf(builder.defines);
        this.samplers = List.copyOf(builder.samplers);
        this.colorTargetState = builder.colorTargetState;
        this.depthStencilState = builder.depthStencilState;
        this.vertexFormat = builder.vertexFormat;
        this.vertexFormatMode = builder.vertexFormatMode;
        this.cull = builder.cull;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        // Only the defines and samplers of each snippet are copied into the builder, whereas
        // Minecraft's snippets can also set shaders, blending, depth, culling and the vertex
        // format.
        for (Snippet snippet : snippets) snippet.applyTo(builder);
        return builder;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** Shared builder settings that several pipelines start from. */
    public record Snippet(String name, List<String> defines, List<String> samplers) {
        void applyTo(Builder builder) {
            builder.defines.addAll(defines);
            builder.samplers.addAll(samplers);
        }
    }

    public static final class Builder {
        private Identifier location;
        private String vertexShader;
        private String fragmentShader;
        private final List<String> defines = new ArrayList<>();
        private final List<String> samplers = new ArrayList<>();
        private ColorTargetState colorTargetState = new ColorTargetState(null);
        private DepthStencilState depthStencilState;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;
        private boolean cull = true;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String define) {
            defines.add(define);
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.vertexFormatMode = mode;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            // Only the location is checked here, whereas Minecraft's builder also refuses to build
            // without both shaders and a vertex format and mode.
            if (location == null) throw new IllegalStateException("Render pipeline needs a location");
            return new RenderPipeline(this);
        }
    }
}
