// Plain stand-in for Minecraft: 36 main slots (0-8 hotbar) plus an off-hand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Slots 36 to 39, vanilla's armor slots, always read empty and ignore writes, and add never merges
 * into or fills the off hand, which vanilla tries right after the selected slot.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public int getContainerSize() { return SLOT_OFFHAND + 1; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < SELECTION_SIZE) selected = slot; }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    public ItemStack getItem(int slot) {
        if (slot == SLOT_OFFHAND) return offhand;
        return slot >= 0 && slot < INVENTORY_SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) offhand = stack;
        else if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
    }

    /** Merges into matching stacks, then empty slots (selected slot first); shrinks the stack by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) { existing.grow(moved); stack.shrink(moved); }
            }
        }
        if (!stack.isEmpty() && items.get(selected).isEmpty()) { items.set(selected, stack.copy()); stack.setCount(0); }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) { items.set(slot, stack.copy()); stack.setCount(0); }
        }
        return stack.getCount() < before;
    }

    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        offhand = ItemStack.EMPTY;
    }
}
