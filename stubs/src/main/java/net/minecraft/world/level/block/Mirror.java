// Plain stand-in for Minecraft: a mirror across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    LEFT_RIGHT, FRONT_BACK;

    /** The rotation that maps the given facing to its mirrored facing. */
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X)
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
