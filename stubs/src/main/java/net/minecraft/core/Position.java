// Plain stand-in for Minecraft: a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
