/*
 * Recomputes cable connection states in server chunks as they load, spreading the work over ticks.
 * Loading a chunk whose sections may hold a cable queues its packed position under its level. Each
 * post-tick then takes up to eight queued chunks, recomputes every cable state in them with
 * CableBlock.refreshConnections and writes back only the states that changed. Unloading a level
 * discards its queue.
 */
package dev.teldezo.network;

import dev.teldezo.block.CableBlock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class CableConnectionMigration {
    private static final int CHUNKS_PER_TICK = 8;
    /**
     * Per-level queue of packed chunk positions; LinkedHashSet keeps load order and ignores a
     * chunk queued again before it is processed.
     */
    private static final Map<ServerLevel, Set<Long>> PENDING_CHUNKS = new HashMap<>();

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        if (containsCable(chunk)) {
            // The chunk is only queued here; its blocks are rewritten later, in onLevelTick.
            PENDING_CHUNKS.computeIfAbsent(level, ignored -> new LinkedHashSet<>()).add(chunk.getPos().pack());
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Set<Long> pending = PENDING_CHUNKS.get(level);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        Iterator<Long> iterator = pending.iterator();
        for (int processed = 0; processed < CHUNKS_PER_TICK && iterator.hasNext(); processed++) {
            long packedPos = iterator.next();
            // Each entry is removed before processing, so a chunk that is no longer loaded
            // (getChunkNow returns null) is dropped rather than retried.
            iterator.remove();
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(packedPos), ChunkPos.getZ(packedPos));
            if (chunk != null) {
                refreshChunk(level, chunk);
            }
        }
        if (pending.isEmpty()) {
            // Dropping the emptied set lets the early return above skip this level on later ticks.
            PENDING_CHUNKS.remove(level);
        }
    }

    /** An unloading level drops its queue, so the map never keeps a level that is gone. */
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            PENDING_CHUNKS.remove(level);
        }
    }

    private static boolean containsCable(LevelChunk chunk) {
        for (LevelChunkSection section : chunk.getSections()) {
            // maybeHas checks the section palette, so true can still mean no cable block remains;
            // refreshChunk then finds none when it scans each block.
            if (section.maybeHas(state -> state.getBlock() instanceof CableBlock)) {
                return true;
            }
        }
        return false;
    }

    private static void refreshChunk(ServerLevel level, LevelChunk chunk) {
        LevelChunkSection[] sections = chunk.getSections();
        // One mutable position is reused for every block in the chunk.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            LevelChunkSection section = sections[sectionIndex];
            if (!section.maybeHas(state -> state.getBlock() instanceof CableBlock)) {
                continue;
            }
            // Converts the array index to a world Y: with a lowest section of -4, index 0 gives
            // section -4 and baseY -64.
            int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(sectionIndex));
            for (int localY = 0; localY < 16; localY++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        BlockState state = section.getBlockState(localX, localY, localZ);
                        if (!(state.getBlock() instanceof CableBlock)) {
                            continue;
                        }
                        pos.set(baseX + localX, baseY + localY, baseZ + localZ);
                        BlockState refreshed = CableBlock.refreshConnections(state, level, pos);
                        // Writes only changed states. UPDATE_ALL notifies neighbours and sends the
                        // change to clients.
                        if (!refreshed.equals(state)) {
                            level.setBlock(pos, refreshed, Block.UPDATE_ALL);
                        }
                    }
                }
            }
        }
    }

    private CableConnectionMigration() {
    }
}
