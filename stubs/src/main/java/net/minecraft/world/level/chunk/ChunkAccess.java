// Plain stand-in for Minecraft: a chunk column of sections with its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final int minY;

    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        this.chunkPos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getMinSectionY() { return minY >> 4; }
    public int getSectionIndex(int blockY) { return (blockY >> 4) - getMinSectionY(); }
    public int getSectionYFromSectionIndex(int index) { return index + getMinSectionY(); }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }
    @Override public int getMinY() { return minY; }
    @Override public int getHeight() { return sections.length << 4; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Stores the state and returns the previous one (no side effects; Level.setBlock does those). */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return null;
        // Minecraft's LevelChunk.setBlockState gives null when the stored state is unchanged; here
        // the old state is returned even when it equals the new one.
        return sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /**
     * Stored with no checks; Minecraft's LevelChunk also binds the entity to its level and marks
     * any entity it replaces as removed.
     */
    public void setBlockEntity(BlockEntity entity) { blockEntities.put(entity.getBlockPos(), entity); }

    @Nullable
    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }
}
