// Plain stand-in for Minecraft: block light from emitting blocks, falling off by one per block (no occlusion).
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelLightEngine {
    private final BlockGetter level;
    private final Map<BlockPos, Integer> sources = new HashMap<>();

    public LevelLightEngine(BlockGetter level) { this.level = level; }

    /** Re-reads the light emission at pos. */
    public void checkBlock(BlockPos pos) {
        int emission = level.getBlockState(pos).getLightEmission(level, pos);
        if (emission > 0) sources.put(pos.immutable(), Math.min(15, emission));
        else sources.remove(pos);
    }

    public int getBlockLight(BlockPos pos) {
        int best = 0;
        for (Map.Entry<BlockPos, Integer> source : sources.entrySet()) {
            int value = source.getValue() - source.getKey().distManhattan(pos);
            if (value > best) best = value;
        }
        return best;
    }

    public Map<BlockPos, Integer> hostSources() { return sources; }
    public void hostClear() { sources.clear(); }
}
