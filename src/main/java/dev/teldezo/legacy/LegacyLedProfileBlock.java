/*
 * A fixture block that holds at most one inserted light strip, either standard or diffused, kept
 * in two boolean state properties that also pack into metadata. Right-clicking an empty block with
 * one of the two strip items fills it, sets the tile's surface faces to match and uses up the
 * item; removeInsertedStrip and breaking the block give the strip back. Placement and neighbour
 * updates both consult LegacySurfaceTopology, so the block needs at least one supporting side and
 * its tile drops faces that lose support. It draws nothing through the normal block model and
 * reports 8 pixels only while filled.
 */
package dev.teldezo.legacy;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

final class LegacyLedProfileBlock extends LegacyFixtureBlock
{
    /**
     * FILLED is set while a strip sits in the block; DIFFUSED records which of the two strip items
     * it was, and removeInsertedStrip clears both together.
     */
    static final PropertyBool FILLED = PropertyBool.func_177716_a("filled");
    static final PropertyBool DIFFUSED = PropertyBool.func_177716_a("diffused");

    LegacyLedProfileBlock()
    {
        super(8);
        func_149711_c(1.0f);
        func_149672_a(SoundType.field_185852_e);
        // The default state is empty and plain, which the meta encoding below maps to 0.
        func_180632_j(field_176227_L.func_177621_b().func_177226_a(FILLED, false).func_177226_a(DIFFUSED, false));
    }

    @Override
    boolean surface() { return true; }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state)
    {
        // INVISIBLE skips the baked block model, so the ordinary block render pass draws nothing
        // for this block.
        return EnumBlockRenderType.INVISIBLE;
    }

    @Override
    public boolean func_176196_c(World world, BlockPos position)
    {
        // Placement is allowed when any of the six sides can support the block; with none, it
        // can't be placed.
        for (EnumFacing side : EnumFacing.values())
        {
            if (LegacySurfaceTopology.canSupport(world, position, side))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos position, Block changed, BlockPos changedPosition)
    {
        // Runs on every neighbour change so the tile drops faces whose support has gone; a missing
        // tile or one of another type is ignored.
        TileEntity tile = world.func_175625_s(position);
        if (tile instanceof LegacyFixtureTile)
        {
            ((LegacyFixtureTile) tile).pruneUnsupportedFaces();
        }
    }

    int pixels(IBlockState state)
    {
        return state.func_177229_b(FILLED) ? 8 : 0;
    }

    @Override
    public boolean func_180639_a(World world, BlockPos position, IBlockState state, EntityPlayer player, EnumHand hand,
                                 EnumFacing side, float x, float y, float z)
    {
        // Returning false on an already filled block leaves the click unhandled, so a second strip
        // never replaces the first.
        if (state.func_177229_b(FILLED))
        {
            return false;
        }
        ItemStack held = player.func_184586_b(hand);
        // Only the items are compared, by identity against the registered strip items, so the held
        // stack's count, damage and NBT don't matter.
        ItemStack standard = new ItemStack(LegacyContent.BLOCK_ITEMS.get("surface_strip"));
        ItemStack diffused = new ItemStack(LegacyContent.BLOCK_ITEMS.get("diffused_surface_strip"));
        boolean isStandard = !held.func_190926_b() && held.func_77973_b() == standard.func_77973_b();
        boolean isDiffused = !held.func_190926_b() && held.func_77973_b() == diffused.func_77973_b();
        if (!isStandard && !isDiffused)
        {
            return false;
        }
        // Only the server changes the state and uses up the item; the client still returns true
        // below, so both sides treat the click as handled.
        if (!world.field_72995_K)
        {
            // Flag 3 notifies neighbours and sends the new state to clients.
            world.func_180501_a(
                    position,
                    state.func_177226_a(FILLED, true).func_177226_a(DIFFUSED, isDiffused),
                    3
            );
            TileEntity tile = world.func_175625_s(position);
            if (tile instanceof LegacyFixtureTile)
            {
                ((LegacyFixtureTile) tile).setAllSurfaceFacesDiffused(isDiffused);
            }
            // Creative players keep the strip.
            if (!player.field_71075_bZ.field_75098_d)
            {
                held.func_190918_g(1);
            }
        }
        return true;
    }

    boolean removeInsertedStrip(World world, BlockPos position, IBlockState state, EntityPlayer player)
    {
        if (!state.func_177229_b(FILLED))
        {
            return false;
        }
        // Read before the state is cleared so the returned item matches the strip that was inside.
        boolean diffused = state.func_177229_b(DIFFUSED);
        world.func_180501_a(
                position,
                state.func_177226_a(FILLED, false).func_177226_a(DIFFUSED, false),
                3
        );
        if (!player.field_71075_bZ.field_75098_d)
        {
            func_180635_a(
                    world,
                    position,
                    new ItemStack(LegacyContent.BLOCK_ITEMS.get(
                            diffused ? "diffused_surface_strip" : "surface_strip"))
            );
        }
        // Resets the tile to plain faces and switches it off, because the profile no longer holds
        // a strip.
        TileEntity tile = world.func_175625_s(position);
        if (tile instanceof LegacyFixtureTile)
        {
            ((LegacyFixtureTile) tile).setAllSurfaceFacesDiffused(false);
            ((LegacyFixtureTile) tile).turnOff();
        }
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos position, IBlockState state)
    {
        // Drops the inserted strip on the server before the superclass breaks the block; an empty
        // block drops nothing extra here.
        if (!world.field_72995_K && state.func_177229_b(FILLED))
        {
            func_180635_a(
                    world,
                    position,
                    new ItemStack(LegacyContent.BLOCK_ITEMS.get(
                            state.func_177229_b(DIFFUSED) ? "diffused_surface_strip" : "surface_strip"))
            );
        }
        super.func_180663_b(world, position, state);
    }

    @Override
    protected BlockStateContainer func_180661_e()
    {
        return new BlockStateContainer(this, FILLED, DIFFUSED);
    }

    @Override
    public int func_176201_c(IBlockState state)
    {
        // Bit 0 holds FILLED and bit 1 DIFFUSED: a filled diffused strip encodes as 1 | 2 = 3, a
        // filled standard one as 1.
        return (state.func_177229_b(FILLED) ? 1 : 0)
                | (state.func_177229_b(DIFFUSED) ? 2 : 0);
    }

    @Override
    public IBlockState func_176203_a(int meta)
    {
        // This is the inverse of the encoding above, so meta 3 gives filled and diffused, and bits
        // above the low two are ignored.
        return func_176223_P()
                .func_177226_a(FILLED, (meta & 1) != 0)
                .func_177226_a(DIFFUSED, (meta & 2) != 0);
    }
}
