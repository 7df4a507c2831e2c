/*
 * Spotlight geometry in block-local space. facingMatrix rotates about the block center so a model
 * built pointing up points along the given direction. aimAt uses that matrix to move a world-space
 * target into the fixture's unrotated frame, then has SpotAim.solve turn it into the two angles of
 * a FocusPosition.
 */
package dev.teldezo.block;

import dev.teldezo.domain.show.FocusPosition;
import dev.teldezo.domain.show.SpotAim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SpotlightAim {
    /**
     * Pivot heights in block units: 10/16 = 0.625 for the tilt pivot and 9/16 = 0.5625 for the
     * laser aperture.
     */
    public static final float TILT_PIVOT_Y = 10f / 16f;
    public static final float LASER_APERTURE_Y = 9f / 16f;

    private SpotlightAim() {}

    public static Matrix4f facingMatrix(final Direction facing) {
        // UP yields no rotation; EAST yields x 90 and y 90, a -90° turn about X followed by a -90°
        // turn about Y, both around the block center.
        final float x = switch (facing) { case UP -> 0; case DOWN -> 180; default -> 90; };
        final float y = switch (facing) {
            case SOUTH -> 180; case WEST -> 270; case EAST -> 90; default -> 0;
        };
        return new Matrix4f().translate(.5f, .5f, .5f)
                .rotateY((float) Math.toRadians(-y))
                .rotateX((float) Math.toRadians(-x))
                .translate(-.5f, -.5f, -.5f);
    }

    public static FocusPosition aimAt(final BlockState state, final BlockPos pos, final Vec3 target) {
        // Returns null for any non-spotlight block and for kinds that do not move.
        if (!(state.getBlock() instanceof SpotlightBlock block) || !block.kind().moves()) return null;
        final SpotlightKind kind = block.kind();
        final Matrix4f facing = facingMatrix(state.getValue(SpotlightBlock.FACING));
        final float pivotY = kind.laser() ? LASER_APERTURE_Y : TILT_PIVOT_Y;
        // The pivot is placed in world-relative block space, and the target offset from it is
        // rotated back by the inverse matrix, so the solver always sees the fixture as if it faced
        // up.
        final Vector3f pivot = facing.transformPosition(new Vector3f(.5f, pivotY, .5f));
        final Vector3f local = new Matrix4f(facing).invert().transformDirection(new Vector3f(
                (float) (target.x - pos.getX() - pivot.x),
                (float) (target.y - pos.getY() - pivot.y),
                (float) (target.z - pos.getZ() - pivot.z)));
        // The kind's pan and tilt ranges go to the solver, whose two results become the
        // FocusPosition in order.
        final double[] angles = SpotAim.solve(local.x, local.y, local.z,
                kind.panDegrees(), kind.tiltDegrees());
        return new FocusPosition(angles[0], angles[1]);
    }
}
