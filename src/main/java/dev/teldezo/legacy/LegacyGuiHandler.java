/*
 * Builds GUI objects by id for the tile at the given coordinates. CONTROLLER gives a
 * LegacyControllerContainer on the server and, on the client, a LegacyControllerGui wrapping a new
 * container for the same tile. REDSTONE gives an empty container and a LegacyRedstoneGui. An id
 * paired with the wrong tile type, or any other id, returns null on both sides.
 */
package dev.teldezo.legacy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

final class LegacyGuiHandler implements IGuiHandler {
    static final int CONTROLLER = 0;
    static final int REDSTONE = 1;

    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
        if (id == CONTROLLER && tile instanceof LegacyControllerTile) return new LegacyControllerContainer((LegacyControllerTile) tile);
        if (id == REDSTONE && tile instanceof LegacyRedstoneTile) return new LegacyEmptyContainer(tile);
        return null;
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        TileEntity tile = world.func_175625_s(new BlockPos(x, y, z));
        if (id == CONTROLLER && tile instanceof LegacyControllerTile) return new LegacyControllerGui(new LegacyControllerContainer((LegacyControllerTile) tile));
        if (id == REDSTONE && tile instanceof LegacyRedstoneTile) return new LegacyRedstoneGui((LegacyRedstoneTile) tile);
        return null;
    }
}
