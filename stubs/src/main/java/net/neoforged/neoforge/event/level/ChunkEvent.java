// Plain stand-in for NeoForge: game-bus events for a chunk being loaded into or unloaded from a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final LevelChunk chunk;

    protected ChunkEvent(Level level, LevelChunk chunk) {
        super(level);
        this.chunk = chunk;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(Level level, LevelChunk chunk, boolean newChunk) {
            super(level, chunk);
            this.newChunk = newChunk;
        }
    }

}
