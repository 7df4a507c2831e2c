/*
 * A single-stack item that, used on a controller block, asks the controller to rescan and tells
 * the player in chat the network id and its pixel count against capacity. Used on anything else,
 * it passes so other handling can go ahead.
 */
package dev.teldezo.legacy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

final class LegacyMappingWand extends Item
{
    LegacyMappingWand()
    {
        func_77625_d(1);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos position, EnumHand hand,
                                          EnumFacing side, float x, float y, float z)
    {
        TileEntity tile = world.func_175625_s(position);
        // The client only answers SUCCESS for a controller and does nothing more; the rescan and
        // the chat message happen on the server alone.
        if (world.field_72995_K || !(tile instanceof LegacyControllerTile))
        {
            return tile instanceof LegacyControllerTile ? EnumActionResult.SUCCESS : EnumActionResult.PASS;
        }
        LegacyControllerTile controller = (LegacyControllerTile) tile;
        controller.requestScan();
        player.func_146105_b(new TextComponentString(
                "Network " + controller.networkDisplayId() + ": "
                        + controller.pixelCount() + "/" + controller.capacity() + " pixels"
        ), false);
        return EnumActionResult.SUCCESS;
    }
}
