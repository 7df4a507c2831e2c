// Plain stand-in for Minecraft: dropping item stacks into the world.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) level.hostDrop(x + 0.5, y + 0.5, z + 0.5, stack.copy());
        stack.setCount(0);
    }
}
