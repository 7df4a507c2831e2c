// Plain stand-in for Minecraft: a block getter that knows which chunks are loaded.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);

    boolean isClientSide();

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Deprecated
    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
}
