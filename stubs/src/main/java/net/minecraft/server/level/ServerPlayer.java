// Plain stand-in for Minecraft: the server-side player: use/place/break in the game's order, menus opened on both sides.
//
// Host hooks (the runner's player actions; each flushes block changes to the client afterwards):
//   hostUseOn(pos, face)            right-click a block face with the main-hand item:
//                                   Item.onItemUseFirst, BlockState.useItemOn, useWithoutItem (if TRY_WITH_EMPTY_HAND),
//                                   then Item.useOn (BlockItem places). Sneaking with an item skips the block steps.
//   hostUse()                       right-click in the air (Item.use).
//   hostBreak(pos)                  break a block (drops in survival).
//   hostClient()                    the paired client-side LocalPlayer.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final LocalPlayer client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, LocalPlayer client, String name) {
        super(level, name);
        this.server = server;
        this.client = client;
        client.hostPairServer(this);
        setUUID(client.getUUID());
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }
    public LocalPlayer hostClient() { return client; }

    // ---- menus ----

    /** Builds the server menu, writes the buffer, builds the client menu from it and opens its screen. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (hasContainerOpen()) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        containerMenu = menu;
        AbstractContainerMenu clientMenu = menu.getType().hostCreate(containerCounter, client.getInventory(), buffer);
        buffer.release();
        client.containerMenu = clientMenu;
        if (Minecraft.getInstance().player == client) {
            // What the server sent while building the menu is ahead of the screen opening on the connection.
            net.neoforged.neoforge.network.HostNetwork.deliver();
            Minecraft.getInstance().setScreen(MenuScreens.createScreen(menu.getType(), clientMenu, client.getInventory(), provider.getDisplayName()));
        }
        // The menu's data slots follow the screen opening, as in the game: a screen's init sees them still at zero.
        menu.hostSyncTo(clientMenu);
        return OptionalInt.of(containerCounter);
    }

    /** Closes the server menu and the client's menu and screen. */
    @Override
    public void closeContainer() {
        boolean hadMenu = hasContainerOpen();
        super.closeContainer();
        if (client.hasContainerOpen()) client.hostCloseLocal();
        if (hadMenu && Minecraft.getInstance().player == client && Minecraft.getInstance().screen != null) Minecraft.getInstance().setScreen(null);
    }

    /** Called by the client when its screen closes. */
    public void hostCloseFromClient() { super.closeContainer(); }

    /** Per tick: drops invalid menus and copies data slots to the client menu. */
    public void hostSyncMenu() {
        if (!hasContainerOpen()) return;
        if (!containerMenu.stillValid(this)) { closeContainer(); return; }
        containerMenu.broadcastChanges();
        if (client.containerMenu != null && client.containerMenu.containerId == containerMenu.containerId) containerMenu.hostSyncTo(client.containerMenu);
    }

    // ---- actions ----

    public InteractionResult hostUseOn(BlockPos pos, Direction face) {
        return hostUseOn(new BlockHitResult(new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5), face, pos, false));
    }

    public InteractionResult hostUseOn(BlockHitResult hit) {
        try {
            return useItemOn(hit);
        } finally {
            level().hostFlushToClient();
        }
    }

    private InteractionResult useItemOn(BlockHitResult hit) {
        ServerLevel level = level();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = getItemInHand(hand);
        BlockPos pos = hit.getBlockPos();
        UseOnContext context = new UseOnContext(this, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean hasItems = !getMainHandItem().isEmpty() || !getOffhandItem().isEmpty();
        if (!(isSecondaryUseActive() && hasItems)) {
            BlockState state = level.getBlockState(pos);
            InteractionResult result = state.useItemOn(stack, level, this, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
                InteractionResult empty = level.getBlockState(pos).useWithoutItem(level, this, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (!stack.isEmpty()) {
            InteractionResult result = stack.useOn(context);
            if (getItemInHand(hand).getCount() <= 0) setItemInHand(hand, ItemStack.EMPTY);
            return result;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult hostUse() {
        try {
            ItemStack stack = getItemInHand(InteractionHand.MAIN_HAND);
            if (stack.isEmpty()) return InteractionResult.PASS;
            InteractionResult result = stack.use(level(), this, InteractionHand.MAIN_HAND);
            if (getItemInHand(InteractionHand.MAIN_HAND).getCount() <= 0) setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            return result;
        } finally {
            level().hostFlushToClient();
        }
    }

    /** Breaks the block like a player: playerWillDestroy, removal with UPDATE_ALL, drops unless creative. */
    public boolean hostBreak(BlockPos pos) {
        try {
            ServerLevel level = level();
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return false;
            BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, this);
            boolean removed = level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            if (removed) {
                destroyed.getBlock().destroy(level, pos, destroyed);
                if (!isCreative()) Block.dropResources(destroyed, level, pos);
            }
            return removed;
        } finally {
            level().hostFlushToClient();
        }
    }

    @Override public String toString() { return "ServerPlayer[" + getScoreboardName() + "]"; }
}
