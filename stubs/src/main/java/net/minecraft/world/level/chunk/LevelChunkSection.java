// Plain stand-in for Minecraft: a 16x16x16 block-state store (null array while all air).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    /**
     * States live in a flat array created on the first non-air write, not in Minecraft's paletted
     * container.
     */
    private BlockState[] states;
    private int nonEmpty;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return state;
            states = new BlockState[4096];
            java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        if (old.isAir() && !state.isAir()) nonEmpty++;
        else if (!old.isAir() && state.isAir()) nonEmpty--;
        return old;
    }

    public boolean hasOnlyAir() { return nonEmpty == 0; }

    /** True if some state in the section matches (the host checks every stored state). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        if (states == null) return predicate.test(Blocks.AIR.defaultBlockState());
        BlockState last = null;
        for (BlockState state : states) {
            if (state == last) continue;
            if (predicate.test(state)) return true;
            last = state;
        }
        return false;
    }
}
