// Plain stand-in for Minecraft: scheduling of block ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);

    default boolean hasScheduledTick(BlockPos pos, Block block) { return false; }
}
