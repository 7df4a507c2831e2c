/*
 * Wrench item for fixtures, limited to one per stack and 512 uses. On use against a fixture tile
 * it either pulls the inserted strip out of a filled LED profile, or works on one occupied face:
 * sneaking removes that face and drops the matching item, otherwise the edge port nearest the hit
 * point is toggled and the player is told the new state. Both sides return SUCCESS, but only the
 * server changes the fixture and spends one use.
 */
package dev.teldezo.legacy;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

final class LegacySurfaceWrench extends Item {
    LegacySurfaceWrench() {
        func_77625_d(1);
        func_77656_e(512);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand,
                                          EnumFacing side, float hitX, float hitY, float hitZ) {
        // Anything that is not a fixture tile is left to other handlers by returning PASS.
        TileEntity raw = world.func_175625_s(pos);
        if (!(raw instanceof LegacyFixtureTile)) return EnumActionResult.PASS;
        LegacyFixtureTile fixture = (LegacyFixtureTile) raw;
        IBlockState state = world.func_180495_p(pos);
        // A filled profile takes precedence over face editing, so its strip is removed before any
        // face or port is looked at.
        if (state.func_177230_c() instanceof LegacyLedProfileBlock
            && state.func_177229_b(LegacyLedProfileBlock.FILLED)) {
            if (!world.field_72995_K) {
                ((LegacyLedProfileBlock) state.func_177230_c()).removeInsertedStrip(world, pos, state, player);
                player.func_184586_b(hand).func_77972_a(1, player);
            }
            return EnumActionResult.SUCCESS;
        }

        // Uses the clicked side when it is occupied, otherwise the first occupied face in enum
        // order; PASS when the fixture has no faces.
        EnumFacing normal = findFace(fixture, side);
        if (normal == null) return EnumActionResult.PASS;

        if (!world.field_72995_K) {
            if (player.func_70093_af()) {
                Item drop = itemForFace(fixture, normal);
                // Removal runs before the null check, so a face with no matching item is still
                // removed, just with nothing dropped.
                if (fixture.removeSurfaceFace(normal) && drop != null) {
                    Block.func_180635_a(world, pos, new ItemStack(drop));
                }
            } else {
                EnumFacing tangent = nearestTangent(normal, hitX, hitY, hitZ);
                // toggleSurfacePort returns the port's new state, which picks the word in the
                // status message.
                boolean enabled = fixture.toggleSurfacePort(normal, tangent);
                player.func_146105_b(new TextComponentString("RGB edge "
                    + tangent.func_176610_l() + (enabled ? " connected" : " disconnected")), true);
            }
            player.func_184586_b(hand).func_77972_a(1, player);
        }
        return EnumActionResult.SUCCESS;
    }

    private static EnumFacing findFace(LegacyFixtureTile fixture, EnumFacing preferred) {
        if ((fixture.surfaceFaces() & LegacySurfaceTopology.faceBit(preferred)) != 0) {
            return preferred;
        }
        for (EnumFacing facing : EnumFacing.values()) {
            if ((fixture.surfaceFaces() & LegacySurfaceTopology.faceBit(facing)) != 0) {
                return facing;
            }
        }
        return null;
    }

    /**
     * Scores each tangent by the dot product of its unit vector with the hit point measured from
     * the block centre. Example: normal UP, hit (0.9, 1.0, 0.5) gives offsets (0.4, 0.5, 0); NORTH
     * scores 0, EAST 0.4, SOUTH 0, WEST -0.4, so EAST wins. The strict comparison keeps the
     * earlier tangent on ties.
     */
    private static EnumFacing nearestTangent(EnumFacing normal, float hitX, float hitY, float hitZ) {
        EnumFacing best = LegacySurfaceTopology.tangents(normal)[0];
        double bestScore = -Double.MAX_VALUE;
        double x = hitX - 0.5;
        double y = hitY - 0.5;
        double z = hitZ - 0.5;
        for (EnumFacing tangent : LegacySurfaceTopology.tangents(normal)) {
            double score = x * tangent.func_82601_c() + y * tangent.func_96559_d()
                + z * tangent.func_82599_e();
            if (score > bestScore) {
                bestScore = score;
                best = tangent;
            }
        }
        return best;
    }

    /**
     * Chooses one of four item ids from the panel and diffused bits of the face; null when the id
     * is not in BLOCK_ITEMS.
     */
    private static Item itemForFace(LegacyFixtureTile fixture, EnumFacing facing) {
        int bit = LegacySurfaceTopology.faceBit(facing);
        boolean panel = (fixture.panelSurfaceFaces() & bit) != 0;
        boolean diffused = (fixture.diffusedSurfaceFaces() & bit) != 0;
        String id = panel
            ? (diffused ? "diffused_rgb_panel" : "rgb_panel")
            : (diffused ? "diffused_surface_strip" : "surface_strip");
        return LegacyContent.BLOCK_ITEMS.get(id);
    }
}
