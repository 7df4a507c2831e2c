/*
 * Gives a redstone interface screen three synced data slots (mode ordinal, inverted flag, input
 * strength) plus a target name and position. The server-side constructor takes these from the
 * block entity, and the client-side one reads them from the opening buffer. Accessors clamp raw
 * slot values into valid ranges. setData marks the menu synced on the first slot update, so the
 * screen can tell real values from the initial zeros.
 */
package dev.teldezo.menu;

import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class RedstoneInterfaceMenu extends AbstractContainerMenu {
    private final RedstoneInterfaceBlockEntity redstoneInterface;
    private final ContainerData data;
    private final BlockPos interfacePos;
    private final String initialTargetName;
    /** Client side: set once the server's data slots have arrived (they follow the screen's init). */
    private boolean synced;

    /**
     * Client-side constructor. It reads the position and then a name of at most MAX_NAME_LENGTH
     * characters, which must match the server's write order. The slots read zero until synced.
     */
    public RedstoneInterfaceMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        super(ModMenus.REDSTONE_INTERFACE.get(), containerId);
        BlockPos pos = buffer.readBlockPos();
        this.redstoneInterface = inventory.player.level().getBlockEntity(pos) instanceof RedstoneInterfaceBlockEntity entity
                ? entity
                : null;
        this.data = new SimpleContainerData(3);
        this.interfacePos = pos;
        this.initialTargetName = buffer.readUtf(SmartHomeModel.MAX_NAME_LENGTH);
        checkContainerDataCount(data, 3);
        addDataSlots(data);
    }

    public RedstoneInterfaceMenu(int containerId, Inventory inventory,
                                 RedstoneInterfaceBlockEntity redstoneInterface, ContainerData data) {
        super(ModMenus.REDSTONE_INTERFACE.get(), containerId);
        this.redstoneInterface = redstoneInterface;
        this.data = data;
        // With no block entity the menu still builds, at BlockPos.ZERO with an empty name, and
        // stillValid then closes it.
        this.interfacePos = redstoneInterface == null ? BlockPos.ZERO : redstoneInterface.getBlockPos();
        this.initialTargetName = redstoneInterface == null ? "" : redstoneInterface.targetName();
        checkContainerDataCount(data, 3);
        addDataSlots(data);
    }

    public BlockPos interfacePos() {
        return interfacePos;
    }

    public RedstoneInterfaceMode mode() {
        RedstoneInterfaceMode[] modes = RedstoneInterfaceMode.values();
        // Clamps the ordinal, so a negative slot gives the first mode and one past the end gives
        // the last.
        return modes[Math.max(0, Math.min(modes.length - 1, data.get(0)))];
    }

    public boolean inverted() {
        return data.get(1) != 0;
    }

    public int inputStrength() {
        // Clamped to the redstone range 0 to 15, so a stored 20 reads as 15.
        return Math.max(0, Math.min(15, data.get(2)));
    }

    public String initialTargetName() {
        return initialTargetName;
    }

    public boolean synced() {
        return synced;
    }

    @Override
    public void setData(int index, int value) {
        // Any single slot update counts as synced, even if the other slots have not arrived yet.
        super.setData(index, value);
        synced = true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays open only while the block entity exists and the player is within 8 blocks of its
        // centre, which is 64 in squared distance.
        return redstoneInterface != null
                && !redstoneInterface.isRemoved()
                && player.distanceToSqr(interfacePos.getX() + 0.5D,
                interfacePos.getY() + 0.5D,
                interfacePos.getZ() + 0.5D) <= 8.0D * 8.0D;
    }
}
