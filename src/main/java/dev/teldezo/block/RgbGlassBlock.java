package dev.teldezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A full block of see-through glass that glows as one pixel.
 */
public final class RgbGlassBlock extends FixtureBlock {
    public RgbGlassBlock(final BlockBehaviour.Properties properties) {
        super(1, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Unlike the inset fixture box, glass fills the whole block so it builds into walls.
        return box(0, 0, 0, 16, 16, 16);
    }
}
