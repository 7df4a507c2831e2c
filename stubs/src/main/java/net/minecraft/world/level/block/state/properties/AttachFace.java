// Plain stand-in for Minecraft: the surface a face-attached block hangs from.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace {
    FLOOR, WALL, CEILING;

    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
