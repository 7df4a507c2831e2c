// Plain stand-in for Minecraft: the transform a model is baked with (identity unless given).
package net.minecraft.client.renderer.block.dispatch;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public interface ModelState {
    ModelState IDENTITY = new ModelState() {
    };

    default Matrix4fc transformation() {
        return new Matrix4f();
    }
}
