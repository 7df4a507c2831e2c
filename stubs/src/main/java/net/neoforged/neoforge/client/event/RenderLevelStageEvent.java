// Plain stand-in for NeoForge: game-bus event posted at each stage of drawing the level, with camera, matrices and frustum.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, Camera camera, Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
            Frustum frustum) {
        this.stage = stage;
        this.camera = camera;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
        this.frustum = frustum;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public Frustum getFrustum() {
        return frustum;
    }

    /** The part of the view being drawn; the renderer passes e.g. a box-in-view-range test. */
    @FunctionalInterface
    public interface Frustum {
        boolean isVisible(AABB box);
    }

    public enum Stage {
        AFTER_SKY,
        AFTER_SOLID_BLOCKS,
        AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
        AFTER_CUTOUT_BLOCKS,
        AFTER_ENTITIES,
        AFTER_BLOCK_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_TRIPWIRE_BLOCKS,
        AFTER_PARTICLES,
        AFTER_WEATHER,
        AFTER_LEVEL
    }
}
