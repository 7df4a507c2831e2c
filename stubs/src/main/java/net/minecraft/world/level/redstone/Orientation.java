// Plain stand-in for Minecraft: the direction a neighbour update travelled (front and up).
package net.minecraft.world.level.redstone;


public final class Orientation {
}
