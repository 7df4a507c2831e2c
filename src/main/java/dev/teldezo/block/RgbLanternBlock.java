package dev.teldezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A standing lantern with one pixel.
 */
public final class RgbLanternBlock extends FixtureBlock {
    /**
     * A 6x7x6 body (5 to 11) with a 4x2x4 cap on top, 9 pixels tall in all.
     */
    private static final VoxelShape SHAPE = Shapes.or(box(5, 0, 5, 11, 7, 11), box(6, 7, 6, 10, 9, 10));

    public RgbLanternBlock(final BlockBehaviour.Properties properties) {
        super(1, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
