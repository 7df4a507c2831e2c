/*
 * Copies a light controller's settings onto a card item and back. On the server, using the card on
 * a controller first requires claimOrCheck to pass. After that, a plain use of a card that already
 * holds a program applies it to the controller. A sneaking use, or any use of an empty card,
 * overwrites the card with the controller's current settings. The settings sit in one compound
 * under PROGRAM_KEY in the stack's custom data, and both branches use the same key names.
 */
package dev.teldezo.item;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.EffectType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

public final class ProgramCardItem extends Item {
    private static final String PROGRAM_KEY = "teldezoProgram";

    public ProgramCardItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client side only returns SUCCESS; every read, write and message below happens on the
        // server.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // PASS lets the click go on to other handling when there is no player or the clicked block
        // is not a controller.
        if (player == null || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ControllerBlockEntity controller)) return InteractionResult.PASS;
        if (!controller.claimOrCheck(player)) {
            player.sendOverlayMessage(Component.translatable("message.teldezo.not_authorized").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        ItemStack stack = context.getItemInHand();
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Sneaking forces the save branch below even when the card already holds a program.
        if (!player.isShiftKeyDown() && data.contains(PROGRAM_KEY)) {
            CompoundTag saved = data.copyTag().getCompoundOrEmpty(PROGRAM_KEY);
            // A stored effect name that matches no EffectType makes valueOf throw. It is read before
            // anything is applied, so such a card leaves the controller untouched.
            try {
                // Missing keys fall back to defaults: SOLID, packed colour 0, 120 bpm, enabled on
                // and debug off.
                EffectType effect = EffectType.valueOf(saved.getStringOr("effect", EffectType.SOLID.name()));
                controller.setColor(RgbColor.fromPacked(saved.getIntOr("color", 0)));
                controller.setProgram(effect, saved.getIntOr("bpm", 120));
                controller.setEnabled(saved.getBooleanOr("enabled", true));
                controller.setDebugMode(saved.getBooleanOr("debug", false));
                // Cards without this key leave the controller's current setting unchanged.
                if (saved.contains("coloredLighting")) {
                    controller.setColoredLightingEnabled(saved.getBooleanOr("coloredLighting", false));
                }
                // Without a "show" compound the controller keeps its current show program.
                saved.getCompound("show").ifPresent(show -> controller.setShowProgram(ShowNbt.load(show)));
                player.sendOverlayMessage(Component.translatable("message.teldezo.card.loaded").withStyle(ChatFormatting.GREEN));
                return InteractionResult.CONSUME;
            } catch (IllegalArgumentException exception) {
                player.sendOverlayMessage(Component.translatable("message.teldezo.card.invalid").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
        }

        // Every key the load branch reads is written here, so a card saved by this branch always
        // carries coloredLighting and show.
        CompoundTag saved = new CompoundTag();
        saved.putInt("color", controller.color().packed());
        saved.putString("effect", controller.effect().name());
        saved.putInt("bpm", controller.beatsPerMinute());
        saved.putBoolean("enabled", controller.enabled());
        saved.putBoolean("debug", controller.debugMode());
        saved.putBoolean("coloredLighting", controller.coloredLightingEnabled());
        saved.put("show", ShowNbt.save(controller.showProgram()));
        // Only the PROGRAM_KEY entry of the custom data is replaced, so a program saved earlier is
        // overwritten.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(PROGRAM_KEY, saved));
        player.sendOverlayMessage(Component.translatable("message.teldezo.card.saved").withStyle(ChatFormatting.AQUA));
        return InteractionResult.CONSUME;
    }
}
