// Plain stand-in for Minecraft: a GPU vertex buffer; keeps the uploaded mesh, a draw is recorded for the frame summary.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public enum Usage { STATIC }

    private MeshData mesh;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        this.mesh = mesh;
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (mesh != null) net.minecraft.client.renderer.RenderRecorder.recordVertexBuffer(shader == null ? "-" : shader.getName(), mesh.vertices());
    }

    @Override
    public void close() {
        mesh = null;
    }
}
