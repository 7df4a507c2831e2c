// Plain stand-in for Minecraft: the camera's world position (set by the host from the player's view).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    public Vec3 position() {
        return position;
    }

    public void hostSet(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
