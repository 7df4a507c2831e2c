package dev.teldezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lamp block with one pixel. Like every fixture it is lit by its controller; redstone reaches it
 * only through a redstone interface on the network.
 */
public final class RgbRedstoneLampBlock extends FixtureBlock {
    public RgbRedstoneLampBlock(final BlockBehaviour.Properties properties) {
        super(1, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A full block, like the lamp it stands in for.
        return box(0, 0, 0, 16, 16, 16);
    }
}
