// Plain stand-in for Minecraft: collects vertices into MeshData.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex; colour as ARGB, light and overlay packed. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = 0xFFFFFFFF;
        public int overlay;
        public int light;
    }

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final List<Vertex> vertices = new ArrayList<>();

    /**
     * The buffer argument is ignored and vertices stay on the heap, whereas Minecraft writes them
     * into that buffer's memory.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.format = format;
        this.mode = mode;
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    /**
     * Every attribute is stored whatever the format, whereas Minecraft skips attributes the format
     * lacks and throws when a vertex leaves a format element unset.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().nx = x;
        current().ny = y;
        current().nz = z;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(format, mode, List.copyOf(vertices));
    }
}
