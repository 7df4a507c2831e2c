// Plain stand-in for Minecraft: access to a level's loaded chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The chunk if it is loaded, else null (never loads or generates). */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.hostLoadedChunk(chunkX, chunkZ); }
}
