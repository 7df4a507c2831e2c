// Plain stand-in for Minecraft: a menu with data slots; hostSyncTo copies them to the client menu each tick.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds data slots but no item slots; broadcastChanges and removed do nothing, where vanilla sends
 * changes to the client and hands back the carried stack, so data reaches the client menu only
 * through hostSyncTo.
 */
public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private final List<DataSlot> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int expected) {
        if (data.getCount() < expected) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + expected);
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public void setData(int index, int value) { dataSlots.get(index).set(value); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {}

    public void broadcastChanges() {}

    /** Copies every data slot value of this (server) menu into the client menu. */
    public void hostSyncTo(AbstractContainerMenu clientMenu) {
        int count = Math.min(dataSlots.size(), clientMenu.dataSlots.size());
        for (int i = 0; i < count; i++) clientMenu.setData(i, dataSlots.get(i).get());
    }
}
