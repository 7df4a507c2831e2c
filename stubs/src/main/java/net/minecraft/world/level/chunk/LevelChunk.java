// Plain stand-in for Minecraft: a loaded chunk belonging to a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinY(), level.getHeight());
        this.level = level;
    }

    @Override public String toString() { return "LevelChunk" + chunkPos; }
}
