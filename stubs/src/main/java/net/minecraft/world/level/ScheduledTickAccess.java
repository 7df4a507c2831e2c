// Plain stand-in for Minecraft: scheduling of block ticks.
package net.minecraft.world.level;


public interface ScheduledTickAccess {
}
