// Plain stand-in for Minecraft: a player with an inventory, abilities, sneaking, messages and an open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Permissions are all or nothing by the host operator flag, where vanilla grants by operator
 * level; creative is only the instabuild ability; and system and overlay messages are kept for
 * hostTakeMessages instead of reaching a client.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean hostOperator;
    private final List<String> hostMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    @Override public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return abilities.instabuild; }

    /** Switches between creative (instabuild) and survival abilities. */
    public void hostSetCreative(boolean creative) {
        abilities.instabuild = creative;
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    /** Permission level: operators (host flag) have gamemaster rights. */
    public PermissionSet permissions() { return hostOperator ? PermissionSet.ALL : PermissionSet.NONE; }
    public void hostSetOperator(boolean operator) { this.hostOperator = operator; }

    public void sendOverlayMessage(Component message) { hostMessages.add("[overlay] " + message.getString()); }

    public void sendSystemMessage(Component message) { hostMessages.add(message.getString()); }

    /** Messages sent to this player since the last call. */
    public List<String> hostTakeMessages() {
        List<String> out = List.copyOf(hostMessages);
        hostMessages.clear();
        return out;
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }
}
