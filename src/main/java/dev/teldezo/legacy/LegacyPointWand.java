/*
 * Makes a held item that links to a lighting controller, keeps a selection of moving lights in its
 * own NBT, and points those lights at a clicked block or at a spot in open air. Both click hooks
 * act only on the server and pass a world-space target to handle. handle then does one of four
 * things: link a controller, change the selection, release the lights, or aim them. The NBT stores
 * only packed positions, so each click looks the controller and lights up again in the world.
 * Feedback reaches the player as action-bar messages through tell.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.show.FocusPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The point wand: link a controller, click lights to select them, then click
 * anywhere — a block or open air — to aim them there. Sneak-clicking a light
 * clears the selection; sneak-clicking elsewhere releases the aimed lights.
 */
final class LegacyPointWand extends Item {
  /** How far the aim ray reaches. A ray that hits sky latches at SKY_DISTANCE. */
  static final double RANGE = 160;
  private static final double SKY_DISTANCE = 64;
  /**
   * Upper bound on stored positions. toggle checks it only when adding a light, so a full
   * selection can still be shrunk.
   */
  private static final int MAX_SELECTION = 64;
  /**
   * Holds the linked controller's BlockPos packed into one long. When this key is present the wand
   * counts as linked.
   */
  private static final String CONTROLLER_KEY = "teldezoPointController";
  /**
   * NBT list of packed light positions. The key is removed rather than left as an empty list, so
   * an absent key means "drive every moving light".
   */
  private static final String SELECTION_KEY = "teldezoPointSelection";

  LegacyPointWand() {
    // Stack size 1 keeps the link and the selection per wand, since they live on the stack's own
    // NBT compound.
    func_77625_d(1);
  }

  @Override
  public EnumActionResult onItemUseFirst(EntityPlayer player, World world, BlockPos pos, EnumFacing side,
      float hitX, float hitY, float hitZ, EnumHand hand) {
    // Block clicks land here. The block position plus the in-block hit offsets gives the exact
    // world point. For example, pos (10, 64, -3) with hit (0.5, 1.0, 0.25) gives target (10.5,
    // 65.0, -2.75).
    if (!world.field_72995_K) {
      handle(world, player, player.func_184586_b(hand), pos,
          new Vec3d(pos.func_177958_n() + hitX, pos.func_177956_o() + hitY, pos.func_177952_p() + hitZ));
    }
    // SUCCESS is returned on the client too, even though only the server acts.
    return EnumActionResult.SUCCESS;
  }

  @Override
  public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
    ItemStack stack = player.func_184586_b(hand);
    if (!world.field_72995_K) {
      Vec3d eye = player.func_174824_e(1.0F);
      Vec3d look = player.func_70676_i(1.0F);
      // Casts from the eye along the look vector for RANGE blocks, so a far-off block can be the
      // target even out of normal reach.
      RayTraceResult hit = world.func_147447_a(eye, eye.func_178787_e(look.func_186678_a(RANGE)), false, false, true);
      if (hit != null && hit.field_72313_a == RayTraceResult.Type.BLOCK) {
        handle(world, player, stack, hit.func_178782_a(), hit.field_72307_f);
      } else {
        // On a miss there is no block, so clicked is null. That rules out linking or selecting,
        // and the lights aim at a point SKY_DISTANCE blocks along the look.
        handle(world, player, stack, null, eye.func_178787_e(look.func_186678_a(SKY_DISTANCE)));
      }
    }
    return new ActionResult<>(EnumActionResult.SUCCESS, stack);
  }

  private static void handle(World world, EntityPlayer player, ItemStack stack, @Nullable BlockPos clicked, Vec3d target) {
    // Only a real clicked block can yield a tile. Sky targets always fall through to the aim or
    // release branch.
    TileEntity tile = clicked == null ? null : world.func_175625_s(clicked);
    if (tile instanceof LegacyControllerTile) {
      link(player, stack, (LegacyControllerTile) tile);
      return;
    }
    // Every path below needs a linked, loaded controller the player may control. linkedController
    // has already told the player why when it returns null.
    LegacyControllerTile controller = linkedController(world, player, stack);
    if (controller == null) {
      return;
    }

    // Clicking a light manages the selection; clicking anything else aims the
    // lights there, or releases them when sneaking.
    if (tile instanceof LegacyFixtureTile && ((LegacyFixtureTile) tile).isSpotlight()) {
      // Sneak-clicking a light empties the selection, which reverts the wand to driving every
      // moving light on the network.
      if (player.func_70093_af()) {
        setSelection(stack, new ArrayList<>());
        tell(player, "Selection cleared: the wand now aims every moving light", TextFormatting.GRAY);
      } else {
        toggle(player, stack, controller, (LegacyFixtureTile) tile);
      }
      return;
    }

    // targets resolves the selection, or all moving lights when the selection is empty. Both sides
    // of the branch below act on the same list.
    List<LegacyFixtureTile> lights = targets(world, stack, controller);
    if (lights.isEmpty()) {
      tell(player, "No moving lights to aim on this network", TextFormatting.YELLOW);
      return;
    }
    // Passing a null focus hands each light back to its own movement instead of a fixed point.
    if (player.func_70093_af()) {
      for (LegacyFixtureTile light : lights) {
        controller.setFocus(light.func_174877_v(), null);
      }
      tell(player, "Released " + lights.size() + " lights back to their movement", TextFormatting.AQUA);
      return;
    }
    // Each light is solved from its actual mount: every light on the network
    // may mount somewhere different.
    int aimed = 0;
    for (LegacyFixtureTile light : lights) {
      FocusPosition focus = LegacySpotGeometry.aimAt(
          world.func_180495_p(light.func_174877_v()), light.func_174877_v(), target);
      // aimAt returns null for a light it cannot solve from that mount, so aimed can be lower than
      // lights.size().
      if (focus != null) {
        controller.setFocus(light.func_174877_v(), focus);
        aimed++;
      }
    }
    // %.0f rounds each coordinate, so a target of (10.4, 64.0, -3.7) reads "Aimed 3 lights at 10
    // 64 -4".
    tell(player, String.format(Locale.ROOT, "Aimed %d lights at %.0f %.0f %.0f",
        aimed, target.field_72450_a, target.field_72448_b, target.field_72449_c), TextFormatting.GREEN);
    world.func_184133_a(null, player.func_180425_c(), SoundEvents.field_193808_ex,
        SoundCategory.PLAYERS, 0.6F, 1.6F);
  }

  private static void link(EntityPlayer player, ItemStack stack, LegacyControllerTile controller) {
    // Permission is checked before any NBT is touched, so a refused link leaves the old link and
    // selection in place.
    if (!controller.mayControl(player)) {
      tell(player, "You are not allowed to control this network", TextFormatting.RED);
      return;
    }
    NBTTagCompound tag = data(stack);
    long pos = controller.func_174877_v().func_177986_g();
    // Linking a different controller drops the selection, whose positions belonged to the old
    // network. Relinking the same controller keeps it.
    if (!tag.func_74764_b(CONTROLLER_KEY) || tag.func_74763_f(CONTROLLER_KEY) != pos) {
      tag.func_82580_o(SELECTION_KEY);
    }
    tag.func_74772_a(CONTROLLER_KEY, pos);
    tell(player, "Linked to " + controller.networkDisplayId()
        + ". Click lights to select them, then click where they should point",
        TextFormatting.AQUA);
  }

  @Nullable
  private static LegacyControllerTile linkedController(World world, EntityPlayer player, ItemStack stack) {
    NBTTagCompound tag = data(stack);
    if (!tag.func_74764_b(CONTROLLER_KEY)) {
      tell(player, "Click a controller with the point wand to link it first", TextFormatting.GRAY);
      return null;
    }
    // The controller is looked up only in loaded chunks. An unloaded controller gets the same
    // "gone" message as a broken one.
    BlockPos pos = BlockPos.func_177969_a(tag.func_74763_f(CONTROLLER_KEY));
    TileEntity tile = world.func_175667_e(pos) ? world.func_175625_s(pos) : null;
    if (!(tile instanceof LegacyControllerTile)) {
      tell(player, "The linked controller is gone. Click a controller to relink", TextFormatting.RED);
      return null;
    }
    LegacyControllerTile controller = (LegacyControllerTile) tile;
    // Permission is rechecked on every use, not only when linking, because control rights can
    // change after the link is made.
    if (!controller.mayControl(player)) {
      tell(player, "You are not allowed to control this network", TextFormatting.RED);
      return null;
    }
    return controller;
  }

  private static void toggle(EntityPlayer player, ItemStack stack, LegacyControllerTile controller, LegacyFixtureTile fixture) {
    LegacySpotlightKind kind = fixture.spotlightKind();
    // A light that cannot move is refused here, so neither the selection nor targets ever holds
    // one.
    if (kind == null || !kind.moves) {
      tell(player, "Par cans don't move. Aim them by how you place them", TextFormatting.YELLOW);
      return;
    }
    if (!controller.owns(fixture.func_174877_v())) {
      tell(player, "That light isn't on network " + controller.networkDisplayId(), TextFormatting.RED);
      return;
    }
    List<Long> selection = selection(stack);
    Long pos = fixture.func_174877_v().func_177986_g();
    // remove reports whether the position was present, so a second click on the same light
    // deselects it. added is true only when nothing was removed.
    boolean added = !selection.remove(pos);
    if (added) {
      // At the cap the method returns before setSelection, so the stored list stays as it was.
      if (selection.size() >= MAX_SELECTION) {
        tell(player, "The wand can hold at most " + MAX_SELECTION + " lights", TextFormatting.YELLOW);
        return;
      }
      selection.add(pos);
    }
    setSelection(stack, selection);
    tell(player, (added ? "Selected (" : "Deselected (") + selection.size() + " lights)",
        added ? TextFormatting.GREEN : TextFormatting.GRAY);
  }

  /** The lights this wand drives: the selection, or every moving light on the network. */
  private static List<LegacyFixtureTile> targets(World world, ItemStack stack, LegacyControllerTile controller) {
    List<LegacyFixtureTile> result = new ArrayList<>();
    List<Long> selection = selection(stack);
    // An empty selection means every moving light the controller reports, with no per-position
    // lookup.
    if (selection.isEmpty()) {
      for (LegacyFixtureTile fixture : controller.spotlights()) {
        LegacySpotlightKind kind = fixture.spotlightKind();
        if (kind != null && kind.moves) {
          result.add(fixture);
        }
      }
      return result;
    }
    // Each stored position is checked again against the world. Positions in unloaded chunks,
    // non-fixture tiles, lights now on another network and lights that no longer move are dropped
    // from this use, but they stay stored.
    for (long packed : selection) {
      BlockPos pos = BlockPos.func_177969_a(packed);
      TileEntity tile = world.func_175667_e(pos) ? world.func_175625_s(pos) : null;
      // Skip lights that were removed or have re-linked to another network.
      if (tile instanceof LegacyFixtureTile && controller.owns(pos)) {
        LegacySpotlightKind kind = ((LegacyFixtureTile) tile).spotlightKind();
        if (kind != null && kind.moves) {
          result.add((LegacyFixtureTile) tile);
        }
      }
    }
    return result;
  }

  private static void tell(EntityPlayer player, String message, TextFormatting color) {
    TextComponentString text = new TextComponentString(message);
    text.func_150256_b().func_150238_a(color);
    // The true flag shows the text in the action bar rather than in chat.
    player.func_146105_b(text, true);
  }

  @Override
  @SideOnly(Side.CLIENT)
  public void func_77624_a(ItemStack stack, @Nullable World world, List<String> tooltip, ITooltipFlag flag) {
    // Reads the tag directly instead of through data, so drawing the tooltip never adds an NBT
    // compound to the stack.
    NBTTagCompound tag = stack.func_77978_p();
    if (tag != null && tag.func_74764_b(CONTROLLER_KEY)) {
      BlockPos pos = BlockPos.func_177969_a(tag.func_74763_f(CONTROLLER_KEY));
      tooltip.add(TextFormatting.AQUA + "Linked to controller at "
          + pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p() + ", "
          + selection(stack).size() + " lights selected");
    } else {
      tooltip.add(TextFormatting.GRAY + "Click a controller to link");
    }
    tooltip.add(TextFormatting.DARK_GRAY + "Click lights to select (none = all moving lights)");
    tooltip.add(TextFormatting.DARK_GRAY + "Click anywhere to aim them there, even far away");
    tooltip.add(TextFormatting.DARK_GRAY + "Sneak-click: on a light clears selection, elsewhere releases aim");
  }

  @Override
  public boolean func_77636_d(ItemStack stack) {
    // The enchantment glint shows whenever at least one light is selected.
    return !selection(stack).isEmpty();
  }

  static boolean isLinked(ItemStack stack) {
    // Checks hasTagCompound first, so an untagged stack counts as unlinked.
    return stack.func_77942_o() && stack.func_77978_p().func_74764_b(CONTROLLER_KEY);
  }

  /**
   * Returns a fresh mutable list that callers may edit and pass to setSelection. A missing key or
   * a list of the wrong type reads as empty.
   */
  static List<Long> selection(ItemStack stack) {
    List<Long> result = new ArrayList<>();
    if (!stack.func_77942_o()) {
      return result;
    }
    NBTTagList list = stack.func_77978_p().func_150295_c(SELECTION_KEY, Constants.NBT.TAG_LONG);
    for (int index = 0; index < list.func_74745_c(); index++) {
      NBTBase entry = list.func_179238_g(index);
      if (entry instanceof NBTTagLong) {
        result.add(((NBTTagLong) entry).func_150291_c());
      }
    }
    return result;
  }

  private static void setSelection(ItemStack stack, List<Long> selection) {
    NBTTagCompound tag = data(stack);
    // An empty list removes the key instead of storing an empty tag list.
    if (selection.isEmpty()) {
      tag.func_82580_o(SELECTION_KEY);
      return;
    }
    NBTTagList list = new NBTTagList();
    for (long pos : selection) {
      list.func_74742_a(new NBTTagLong(pos));
    }
    tag.func_74782_a(SELECTION_KEY, list);
  }

  private static NBTTagCompound data(ItemStack stack) {
    // Creates the compound on first write, so callers can always write to the returned tag.
    if (!stack.func_77942_o()) {
      stack.func_77982_d(new NBTTagCompound());
    }
    return stack.func_77978_p();
  }
}
