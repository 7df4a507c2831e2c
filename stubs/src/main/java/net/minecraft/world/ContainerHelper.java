// Plain stand-in for Minecraft: saves/loads a slot list as an "Items" compound keyed by slot number.
package net.minecraft.world;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Saves a compound keyed by slot number, not vanilla's Slot-tagged list; loading empties absent
 * slots, which vanilla leaves untouched.
 */
public final class ContainerHelper {
    public static void saveAllItems(ValueOutput output, List<ItemStack> items) { saveAllItems(output, items, true); }

    public static void saveAllItems(ValueOutput output, List<ItemStack> items, boolean alwaysPut) {
        CompoundTag slots = new CompoundTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) slots.put(Integer.toString(slot), stack.hostSave());
        }
        if (alwaysPut || !slots.isEmpty()) output.store("Items", CompoundTag.CODEC, slots);
    }

    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        CompoundTag slots = input.read("Items", CompoundTag.CODEC).orElseGet(CompoundTag::new);
        for (int slot = 0; slot < items.size(); slot++) {
            String key = Integer.toString(slot);
            items.set(slot, slots.contains(key) ? ItemStack.hostLoad(slots.getCompoundOrEmpty(key)) : ItemStack.EMPTY);
        }
    }
}
