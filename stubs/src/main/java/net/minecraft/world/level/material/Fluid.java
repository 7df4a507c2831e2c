// Plain stand-in for Minecraft: a fluid type (the host world has none placed).
package net.minecraft.world.level.material;

public class Fluid {
}
