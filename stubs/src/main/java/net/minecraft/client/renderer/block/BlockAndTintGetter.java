// Plain stand-in for Minecraft: a block view the renderer reads (states, block entities) for models and tints.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAndTintGetter extends BlockGetter {
    /** Wraps any block view (a client level, for example) for model and tint code. */
    static BlockAndTintGetter of(BlockGetter level) {
        if (level instanceof BlockAndTintGetter getter) return getter;
        return new BlockAndTintGetter() {
            @Override
            public BlockEntity getBlockEntity(BlockPos pos) {
                return level.getBlockEntity(pos);
            }

            @Override
            public BlockState getBlockState(BlockPos pos) {
                return level.getBlockState(pos);
            }
        };
    }
}
