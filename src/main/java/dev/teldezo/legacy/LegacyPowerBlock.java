/*
 * A full iron-material block that joins the lighting network and creates a power tile entity for
 * each placement.
 */
package dev.teldezo.legacy;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.world.World;

final class LegacyPowerBlock extends BlockContainer implements LegacyNetworkConnectable {
  LegacyPowerBlock() {
    super(Material.field_151573_f);
    func_149711_c(1.5F);
    func_149672_a(SoundType.field_185852_e);
  }

  @Override
  public EnumBlockRenderType func_149645_b(IBlockState state) {
    // BlockContainer renders as invisible by default, so MODEL is needed for the block's model to
    // draw.
    return EnumBlockRenderType.MODEL;
  }

  @Override
  public TileEntity func_149915_a(World world, int meta) {
    return new LegacyPowerTileEntity();
  }
}
