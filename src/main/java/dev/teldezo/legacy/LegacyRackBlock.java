/*
 * Makes a rack block that faces the player who placed it and holds up to eight controller modules,
 * counted in its tile. Right-clicking with a controller item adds a module. Sneak-clicking removes
 * one and drops a basic controller. Breaking the rack drops one basic controller per module. The
 * module count is not in block metadata: getActualState reads it from the tile for rendering, and
 * meta holds only the facing.
 */
package dev.teldezo.legacy;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

final class LegacyRackBlock extends BlockContainer implements LegacyNetworkConnectable {
  static final PropertyDirection FACING = PropertyDirection.func_177712_a("facing", EnumFacing.Plane.HORIZONTAL);
  /**
   * The range 0..8 matches the clamp in LegacyRackTile.setModules and the limits checked in the
   * click handler.
   */
  static final PropertyInteger MODULES = PropertyInteger.func_177719_a("modules", 0, 8);

  LegacyRackBlock() {
    super(Material.field_151573_f);
    func_149711_c(3.5F);
    func_149672_a(SoundType.field_185852_e);
    func_180632_j(field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH).func_177226_a(MODULES, 0));
  }

  @Override
  public EnumBlockRenderType func_149645_b(IBlockState state) {
    return EnumBlockRenderType.MODEL;
  }

  @Override
  public TileEntity func_149915_a(World world, int meta) {
    return new LegacyRackTileEntity();
  }

  @Override
  public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY,
      float hitZ, int meta, EntityLivingBase placer, EnumHand hand) {
    // Faces the rack toward the placer by taking the opposite of the direction they look.
    return func_176223_P().func_177226_a(FACING, placer.func_174811_aO().func_176734_d());
  }

  @Override
  public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
    TileEntity tile = world.func_175625_s(pos);
    // Reads the count back from the tile for rendering, with 0 when no rack tile is present.
    return state.func_177226_a(MODULES, tile instanceof LegacyRackTile ? ((LegacyRackTile) tile).modules() : 0);
  }

  @Override
  public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand,
      EnumFacing side, float hitX, float hitY, float hitZ) {
    TileEntity tile = world.func_175625_s(pos);
    if (!(tile instanceof LegacyRackTile)) {
      return false;
    }
    LegacyRackTile rack = (LegacyRackTile) tile;
    ItemStack held = player.func_184586_b(hand);
    // Only the server changes the count or shrinks the stack, but true is returned on both sides
    // so the client also treats the click as handled. Creative players keep the item.
    if (LegacyContent.isControllerItem(held.func_77973_b()) && rack.modules() < 8) {
      if (!world.field_72995_K) {
        rack.setModules(rack.modules() + 1);
        if (!player.field_71075_bZ.field_75098_d) {
          held.func_190918_g(1);
        }
      }
      return true;
    }
    // Removal always drops a basic controller, whichever controller item was inserted.
    if (player.func_70093_af() && rack.modules() > 0) {
      if (!world.field_72995_K) {
        rack.setModules(rack.modules() - 1);
        Block.func_180635_a(world, pos, new ItemStack(LegacyContent.BLOCK_ITEMS.get("basic_controller")));
      }
      return true;
    }
    return false;
  }

  @Override
  public void func_180663_b(World world, BlockPos pos, IBlockState state) {
    TileEntity tile = world.func_175625_s(pos);
    // Drops run before super, which removes the tile and with it the module count. An empty rack
    // makes a zero-count stack, which spawns nothing.
    if (!world.field_72995_K && tile instanceof LegacyRackTile) {
      Block.func_180635_a(world, pos,
          new ItemStack(LegacyContent.BLOCK_ITEMS.get("basic_controller"), ((LegacyRackTile) tile).modules()));
    }
    super.func_180663_b(world, pos, state);
  }

  @Override
  protected BlockStateContainer func_180661_e() {
    return new BlockStateContainer(this, FACING, MODULES);
  }

  @Override
  public int func_176201_c(IBlockState state) {
    // Only the facing's horizontal index, 0 to 3, goes into meta. MODULES comes from the tile.
    return state.func_177229_b(FACING).func_176736_b();
  }

  @Override
  public IBlockState func_176203_a(int meta) {
    // Masking with 3 keeps any meta value inside the four horizontal facings.
    return func_176223_P().func_177226_a(FACING, EnumFacing.func_176731_b(meta & 3));
  }
}
