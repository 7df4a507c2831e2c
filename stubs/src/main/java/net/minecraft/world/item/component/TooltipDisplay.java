// Plain stand-in for Minecraft: which tooltip parts are shown (everything in the host).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
}
