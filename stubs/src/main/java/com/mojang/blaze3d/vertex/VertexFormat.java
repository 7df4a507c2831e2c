// Plain stand-in for Minecraft: a vertex layout (named, with its size in bytes) and primitive modes.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
