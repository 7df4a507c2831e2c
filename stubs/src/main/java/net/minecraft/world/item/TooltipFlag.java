// Plain stand-in for Minecraft: normal or advanced tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
}
