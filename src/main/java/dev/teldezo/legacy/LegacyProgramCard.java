/*
 * Copies a controller's colour, effect and tempo onto a card, or writes them back from the card,
 * chosen by sneaking and by whether the card holds data. Sneaking, or a blank card, saves the
 * controller's program. Otherwise a card with a "color" key loads its program into the controller.
 * Only the server changes state, but both sides report SUCCESS when a controller is clicked.
 */
package dev.teldezo.legacy;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

final class LegacyProgramCard extends Item {
  LegacyProgramCard() {
    func_77625_d(1);
  }

  @Override
  public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand,
      EnumFacing side, float hitX, float hitY, float hitZ) {
    TileEntity tile = world.func_175625_s(pos);
    if (!(tile instanceof LegacyControllerTile)) {
      // Any block without a controller tile passes, so normal item use goes on there.
      return EnumActionResult.PASS;
    }
    if (!world.field_72995_K) {
      LegacyControllerTile controller = (LegacyControllerTile) tile;
      ItemStack card = player.func_184586_b(hand);
      NBTTagCompound tag = card.func_77942_o() ? card.func_77978_p() : new NBTTagCompound();
      if (!player.func_70093_af() && tag.func_74764_b("color")) {
        controller.setColor(tag.func_74762_e("color"));
        String wanted = tag.func_74779_i("effect");
        String start = controller.effect().name();
        // The controller only cycles through effects, so this steps until the name matches the
        // card. If the walk wraps back to the start (for example, an unknown name), it stops there
        // and the effect is left where it started.
        while (!controller.effect().name().equals(wanted)) {
          controller.cycleEffect();
          if (controller.effect().name().equals(start)) {
            break;
          }
        }
        // changeBpm takes a delta, so the difference is passed. A card at 128 on a controller at
        // 120 sends +8.
        controller.changeBpm(tag.func_74762_e("bpm") - controller.bpm());
        player.func_146105_b(new TextComponentString("RGB program loaded"), true);
      } else {
        tag.func_74768_a("color", controller.color().packed());
        tag.func_74778_a("effect", controller.effect().name());
        tag.func_74768_a("bpm", controller.bpm());
        // Sets the compound even when it was already the card's own, which covers a blank card
        // whose tag was just created.
        card.func_77982_d(tag);
        player.func_146105_b(new TextComponentString("RGB program saved"), true);
      }
    }
    return EnumActionResult.SUCCESS;
  }
}
