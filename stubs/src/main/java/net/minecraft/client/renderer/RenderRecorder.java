// Plain stand-in for Minecraft's world renderer: records what is submitted in a frame (quads, colours, render types, lights) for a summary.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Host use: {@link #begin()} a frame; for each block with a model call
 * {@link #recordBlockModel}; set {@link #hostSetOrigin} before calling a block-entity renderer
 * with {@link #collector()} and a PoseStack translated to the block; then {@link #summary()}.
 * Positions are in world units relative to the origin block.
 */
public final class RenderRecorder {
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light) {
    }

    /** kind: "block_model", "custom_geometry", "submitted_model" or "vertex_buffer"; tint -1 when none. */
    public record Submission(String kind, String renderType, @Nullable BlockPos origin, int tintIndex, List<Vertex> vertices) {
    }

    private static final List<Submission> SUBMISSIONS = new ArrayList<>();
    private static BlockPos origin;

    private RenderRecorder() {
    }

    public static void begin() {
        SUBMISSIONS.clear();
        origin = null;
    }

    public static void hostSetOrigin(@Nullable BlockPos pos) {
        origin = pos;
    }

    public static List<Submission> submissions() {
        return Collections.unmodifiableList(SUBMISSIONS);
    }

    /** A collector that records into this frame. */
    public static SubmitNodeCollector collector() {
        return new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
                Recording recording = new Recording();
                renderer.render(pose.last().copy(), recording);
                recording.flush();
                SUBMISSIONS.add(new Submission("custom_geometry", renderType.name(), origin, -1, recording.vertices));
            }

            @Override
            public void submitBlockModel(PoseStack pose, RenderType renderType, List<BlockStateModelPart> parts,
                    int[] tintColors, int packedLight, int packedOverlay, int outlineColor) {
                PoseStack.Pose last = pose.last();
                for (BlockStateModelPart part : parts) {
                    for (BakedQuad quad : allQuads(part)) {
                        int tint = quad.tintIndex();
                        int color = tint >= 0 && tint < tintColors.length ? tintColors[tint] : 0xFFFFFFFF;
                        SUBMISSIONS.add(new Submission("submitted_model", renderType.name(), origin, tint,
                                quadVertices(quad, last, color, packedOverlay, packedLight)));
                    }
                }
            }
        };
    }

    /**
     * Records every quad of a block's model at {@code pos}, coloured by the block's tint sources
     * (tint index i uses tintSources.get(i).colorInWorld; untinted or out-of-range quads are white).
     */
    public static void recordBlockModel(BlockAndTintGetter level, BlockPos pos, BlockState state, BlockStateModel model,
            @Nullable List<BlockTintSource> tintSources, int packedLight) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(level, pos, state, RandomSource.create(pos.asLong()), parts);
        PoseStack.Pose identity = new PoseStack().last();
        for (BlockStateModelPart part : parts) {
            for (BakedQuad quad : allQuads(part)) {
                int tint = quad.tintIndex();
                int color = 0xFFFFFFFF;
                if (tint >= 0 && tintSources != null && tint < tintSources.size()) {
                    color = tintSources.get(tint).colorInWorld(state, level, pos);
                }
                SUBMISSIONS.add(new Submission("block_model", "block", pos, tint,
                        quadVertices(quad, identity, color, 0, packedLight)));
            }
        }
    }

    /**
     * Runs a block-entity renderer for one block entity: extract, then submit with a pose at the
     * block's corner (so recorded positions are block-relative) into this frame.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void recordBlockEntity(BlockEntity blockEntity, BlockEntityRenderer renderer, float partialTick,
            int packedLight) {
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, packedLight);
        hostSetOrigin(blockEntity.getBlockPos());
        renderer.submit(state, new PoseStack(), collector(), Minecraft.getInstance().gameRenderer.getMainCamera());
        hostSetOrigin(null);
    }

    /**
     * A vertex buffer drawn with a loaded shader (kind "vertex_buffer", render type = shader name).
     * Stand-in for that shader: with a dynamic texture bound on unit 1, a vertex colour's red,
     * green and blue bytes (low to high) index its texels, and the texel is the recorded colour.
     */
    public static void recordVertexBuffer(String shader, List<BufferBuilder.Vertex> vertices) {
        Identifier bound = RenderSystem.getShaderTexture(1);
        NativeImage texels = bound != null && Minecraft.getInstance().getTextureManager().getTexture(bound) instanceof DynamicTexture texture
                ? texture.getPixels() : null;
        List<Vertex> recorded = new ArrayList<>();
        for (BufferBuilder.Vertex v : vertices) {
            int color = v.color;
            if (texels != null) {
                int index = (color >>> 16 & 0xFF) | (color & 0xFF00) | (color & 0xFF) << 16;
                int abgr = texels.getPixelRGBA(index % texels.getWidth(), index / texels.getWidth());
                color = abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >>> 16 & 0xFF;
            }
            recorded.add(new Vertex(v.x, v.y, v.z, color, v.u, v.v, v.overlay, v.light));
        }
        SUBMISSIONS.add(new Submission("vertex_buffer", shader, null, -1, recorded));
    }

    private static List<BakedQuad> allQuads(BlockStateModelPart part) {
        List<BakedQuad> quads = new ArrayList<>(part.getQuads(null));
        for (Direction direction : Direction.values()) quads.addAll(part.getQuads(direction));
        return quads;
    }

    private static List<Vertex> quadVertices(BakedQuad quad, PoseStack.Pose pose, int color, int overlay, int light) {
        List<Vertex> vertices = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            Vector4f p = pose.pose().transform(new Vector4f(quad.position(i).x(), quad.position(i).y(), quad.position(i).z(), 1.0F));
            vertices.add(new Vertex(p.x, p.y, p.z, color, 0, 0, overlay, light));
        }
        return vertices;
    }

    /**
     * Counts by kind and render type, then per origin block the distinct colours (ARGB) with the
     * number of quads/submissions using each, and the distinct block/sky light pairs, and the
     * submissions per render type.
     */
    public static String summary() {
        StringBuilder out = new StringBuilder();
        out.append("submissions ").append(SUBMISSIONS.size()).append('\n');
        Map<String, int[]> byType = new TreeMap<>();
        Map<String, Map<String, Integer>> byOrigin = new TreeMap<>();
        Map<String, Map<String, Integer>> types = new TreeMap<>();
        for (Submission submission : SUBMISSIONS) {
            int[] counts = byType.computeIfAbsent(submission.kind() + " " + submission.renderType(), key -> new int[2]);
            counts[0]++;
            counts[1] += submission.vertices().size();
            String where = submission.origin() == null ? "-" : submission.origin().getX() + " "
                    + submission.origin().getY() + " " + submission.origin().getZ();
            Map<String, Integer> colors = byOrigin.computeIfAbsent(where, key -> new TreeMap<>());
            types.computeIfAbsent(where, key -> new TreeMap<>()).merge(submission.renderType(), 1, Integer::sum);
            for (String color : distinctColors(submission)) colors.merge(color, 1, Integer::sum);
            for (Vertex vertex : submission.vertices()) {
                colors.merge(String.format(Locale.ROOT, "light(%d,%d)", vertex.light() & 0xFFFF, vertex.light() >>> 16), 0, Integer::sum);
            }
        }
        byType.forEach((key, counts) -> out.append("type ").append(key).append(": ").append(counts[0])
                .append(" submissions, ").append(counts[1]).append(" vertices\n"));
        byOrigin.forEach((where, colors) -> {
            out.append("at ").append(where).append(':');
            colors.forEach((color, count) -> {
                out.append(' ').append(color);
                if (count > 0) out.append('x').append(count);
            });
            out.append('\n');
            if (!where.equals("-")) out.append("at ").append(where).append(" types: ").append(types.get(where)).append('\n');
        });
        return out.toString();
    }

    private static List<String> distinctColors(Submission submission) {
        List<String> colors = new ArrayList<>();
        for (Vertex vertex : submission.vertices()) {
            String text = String.format(Locale.ROOT, "#%08X", vertex.color());
            if (!colors.contains(text)) colors.add(text);
        }
        return colors;
    }

    /** Collects vertices attribute by attribute. */
    private static final class Recording implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v;
        private int color = 0xFFFFFFFF;
        private int overlay;
        private int light;
        private boolean open;

        private void flush() {
            if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light));
            open = false;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            flush();
            this.x = x;
            this.y = y;
            this.z = z;
            color = 0xFFFFFFFF;
            u = v = 0;
            overlay = light = 0;
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            color = (clamp(alpha) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            overlay = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            light = u | v << 16;
            return this;
        }

        /**
         * Normals are dropped here, since a recorded Vertex has no field for them.
         */
        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        private static int clamp(int channel) {
            return Math.max(0, Math.min(255, channel));
        }
    }
}
