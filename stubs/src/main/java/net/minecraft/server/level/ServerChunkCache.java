// Plain stand-in for Minecraft: the server level's chunk source.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) { super(level); }

    /** Loads (or generates) the chunk. */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return level.hostChunk(chunkX, chunkZ); }
}
