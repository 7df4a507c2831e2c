/*
 * A container with no slots tied to one tile. It stays usable only while that tile's func_145837_r
 * returns false.
 */
package dev.teldezo.legacy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.tileentity.TileEntity;

final class LegacyEmptyContainer extends Container {
    private final TileEntity tile;
    LegacyEmptyContainer(TileEntity tile) { this.tile = tile; }
    @Override public boolean func_75145_c(EntityPlayer player) { return !tile.func_145837_r(); }
}
