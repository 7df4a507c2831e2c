/*
 * Binds a remote item to a controller's network and later opens that controller's menu without
 * clicking the block. Using the item on a controller stores the controller's network UUID in the
 * stack's custom data. Using it in the air reads that UUID back through boundNetwork and asks
 * LoadedControllerIndex for a matching controller. It then checks claimOrCheck on that controller
 * and opens a ControllerMenu. The tooltip reads the same stored UUID, so all three paths share the
 * one NETWORK_KEY entry.
 */
package dev.teldezo.item;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.LoadedControllerIndex;
import dev.teldezo.network.NetworkIdentity;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class RgbRemoteItem extends Item {
    private static final String NETWORK_KEY = "teldezoNetwork";

    public RgbRemoteItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // Without a player, or without a controller at the clicked block, the use falls through
        // with PASS.
        if (player == null || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ControllerBlockEntity controller)) return InteractionResult.PASS;
        if (!controller.claimOrCheck(player)) {
            player.sendOverlayMessage(Component.translatable("message.teldezo.not_authorized").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Binding on another controller overwrites the stored UUID. It is written with
        // UUIDUtil.CODEC, the same codec boundNetwork reads with.
        CustomData.update(DataComponents.CUSTOM_DATA, context.getItemInHand(), tag -> tag.store(NETWORK_KEY, UUIDUtil.CODEC, controller.networkId()));
        player.sendOverlayMessage(Component.translatable("message.teldezo.remote.bound", controller.networkDisplayId()).withStyle(ChatFormatting.AQUA));
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a ServerPlayer in a ServerLevel looks up the controller. The return below reports
        // success either way, even when no menu opens.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            Optional<UUID> networkId = boundNetwork(stack);
            // An unbound remote skips the lookup. The fallback message then checks networkId again
            // to tell an unbound remote from a controller that was not found.
            Optional<ControllerBlockEntity> controller = networkId.isPresent()
                ? LoadedControllerIndex.byNetworkId(serverLevel, player, networkId.get())
                : Optional.empty();
            controller.ifPresentOrElse(target -> {
                // Authorization is checked again against the controller the lookup returned,
                // because opening the menu does not go through useOn.
                if (!target.claimOrCheck(player)) {
                    player.sendOverlayMessage(Component.translatable("message.teldezo.not_authorized").withStyle(ChatFormatting.RED));
                    return;
                }
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return target.getDisplayName();
                    }

                    @Override
                    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                        return new ControllerMenu(id, inventory, target, target.menuData(), true);
                    }
                }, buffer -> {
                    // Extra data is sent with the open request: the controller position, then
                    // true, which matches the true given to the server's ControllerMenu. Whatever
                    // reads it must take the values in this order.
                    buffer.writeBlockPos(target.getBlockPos());
                    buffer.writeBoolean(true);
                });
            }, () -> player.sendOverlayMessage(Component.translatable(networkId.isPresent()
                ? "message.teldezo.remote.not_found" : "message.teldezo.remote.unbound").withStyle(ChatFormatting.RED)));
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // Shows NetworkIdentity's display form of the id rather than the raw UUID.
        boundNetwork(stack).ifPresentOrElse(
            id -> tooltip.accept(Component.translatable("tooltip.teldezo.remote.bound", NetworkIdentity.displayId(id)).withStyle(ChatFormatting.AQUA)),
            () -> tooltip.accept(Component.translatable("tooltip.teldezo.remote.unbound").withStyle(ChatFormatting.GRAY)));
    }

    private static Optional<UUID> boundNetwork(ItemStack stack) {
        // copyTag gives a separate compound, so reading never changes the stack. read returns
        // empty when the key is missing or its value does not decode as a UUID.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.read(NETWORK_KEY, UUIDUtil.CODEC);
    }
}
