/*
 * Makes a block that joins the lighting network, shows whether it receives redstone power in its
 * state, and opens a GUI when right-clicked. On every neighbour change it updates the POWERED
 * property and passes the received signal strength to its tile. Metadata stores only that one bit.
 */
package dev.teldezo.legacy;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

final class LegacyRedstoneBlock extends BlockContainer implements LegacyNetworkConnectable {
  static final PropertyBool POWERED = PropertyBool.func_177716_a("powered");

  LegacyRedstoneBlock() {
    super(Material.field_151573_f);
    func_149711_c(1.5F);
    func_149672_a(SoundType.field_185852_e);
    func_180632_j(field_176227_L.func_177621_b().func_177226_a(POWERED, false));
  }

  @Override
  public EnumBlockRenderType func_149645_b(IBlockState state) {
    return EnumBlockRenderType.MODEL;
  }

  @Override
  public TileEntity func_149915_a(World world, int meta) {
    return new LegacyRedstoneTileEntity();
  }

  @Override
  public void func_189540_a(IBlockState state, World world, BlockPos pos, Block block, BlockPos fromPos) {
    // The boolean decides the POWERED state, while the strength sent to the tile is taken
    // separately.
    boolean powered = world.func_175640_z(pos);
    if (state.func_177229_b(POWERED) != powered) {
      // Writes the state only when it differs. Flag 3 both notifies neighbours and sends the
      // change to clients.
      world.func_180501_a(pos, state.func_177226_a(POWERED, powered), 3);
    }
    TileEntity tile = world.func_175625_s(pos);
    if (tile instanceof LegacyRedstoneTile) {
      ((LegacyRedstoneTile) tile).setSignal(world.func_175687_A(pos));
    }
  }

  @Override
  public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand,
      EnumFacing side, float hitX, float hitY, float hitZ) {
    if (!world.field_72995_K) {
      // Opens the GUI on the server, which handles it for the client. true is returned on both
      // sides so the click counts as used.
      player.openGui(LegacyTeldeZo.INSTANCE, LegacyGuiHandler.REDSTONE, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }
    return true;
  }

  @Override
  protected BlockStateContainer func_180661_e() {
    return new BlockStateContainer(this, POWERED);
  }

  @Override
  public int func_176201_c(IBlockState state) {
    return state.func_177229_b(POWERED) ? 1 : 0;
  }

  @Override
  public IBlockState func_176203_a(int meta) {
    // Only bit 0 is read, matching the single bit written by getMetaFromState.
    return func_176223_P().func_177226_a(POWERED, (meta & 1) != 0);
  }
}
