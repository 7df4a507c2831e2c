/*
 * A four-pixel fixture whose outline is a thin pillar, 5 to 11 on x and z, running the full block
 * height.
 */
package dev.teldezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RgbLightPillarBlock extends FixtureBlock {
    public RgbLightPillarBlock(final BlockBehaviour.Properties properties) {
        super(4, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(5, 0, 5, 11, 16, 11);
    }
}
