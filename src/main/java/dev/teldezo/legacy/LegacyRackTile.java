/*
 * Stores a rack's module count, saves it to NBT, and syncs it to clients so the block state can
 * show it.
 */
package dev.teldezo.legacy;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;

/** Holds how many controller modules are mounted in a rack. */
class LegacyRackTile extends TileEntity {
  private int modules;

  int modules() {
    return modules;
  }

  void setModules(int value) {
    // Clamps to 0..8, so setModules(9) stores 8 and setModules(-1) stores 0, then marks the tile
    // for saving. Topology refresh runs only when the tile has a world.
    modules = Math.max(0, Math.min(8, value));
    func_70296_d();
    if (field_145850_b != null) {
      LegacySurfaceTopology.refreshAround(field_145850_b, field_174879_c);
    }
  }

  @Override
  public NBTTagCompound func_189515_b(NBTTagCompound tag) {
    super.func_189515_b(tag);
    tag.func_74768_a("modules", modules);
    return tag;
  }

  @Override
  public void func_145839_a(NBTTagCompound tag) {
    super.func_145839_a(tag);
    // Loading assigns the value directly, with no clamp and no topology refresh.
    modules = tag.func_74762_e("modules");
  }

  @Override
  public SPacketUpdateTileEntity func_189518_D_() {
    // The update packet carries the full saved tag, so clients receive the module count that
    // getActualState reads.
    return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
  }

  @Override
  public NBTTagCompound func_189517_E_() {
    return func_189515_b(new NBTTagCompound());
  }

  @Override
  public void onDataPacket(NetworkManager manager, SPacketUpdateTileEntity packet) {
    func_145839_a(packet.func_148857_g());
  }
}
