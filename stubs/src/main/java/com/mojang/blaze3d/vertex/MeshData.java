// Plain stand-in for Minecraft: finished vertex data (kept as plain vertices).
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices) implements AutoCloseable {
    @Override
    public void close() {
    }
}
