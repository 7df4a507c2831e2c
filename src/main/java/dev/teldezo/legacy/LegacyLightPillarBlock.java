/*
 * A fixture block shaped as a thin upright column that spans the full block height.
 */
package dev.teldezo.legacy;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

final class LegacyLightPillarBlock extends LegacyFixtureBlock
{
    /**
     * 5/16 to 11/16 gives a 6/16-wide square in the middle of the block, 0.3125 to 0.6875 on x and
     * z.
     */
    private static final AxisAlignedBB SHAPE = new AxisAlignedBB(
            5.0 / 16.0, 0.0, 5.0 / 16.0,
            11.0 / 16.0, 1.0, 11.0 / 16.0
    );

    LegacyLightPillarBlock()
    {
        super(4);
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos position)
    {
        return SHAPE;
    }
}
