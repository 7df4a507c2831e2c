/*
 * Mirrors a controller's state into a screen through 39 integer data slots. The server menu is
 * given a ContainerData to fill, and the client menu receives the values into a blank
 * SimpleContainerData. The client builds its copy from a buffer holding the controller position
 * and then a remote-access flag, and looks up the block entity if that chunk is loaded. Each
 * accessor reads one slot by fixed index and turns flags, thousandths, a split UUID and enum
 * ordinals back into typed values. Server-side construction also pushes smart-home and show state
 * to the opening player, and stillValid decides when the menu closes.
 */
package dev.teldezo.menu;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.network.NetworkIdentity;
import dev.teldezo.registry.ModMenus;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class ControllerMenu extends AbstractContainerMenu {
    private final ControllerBlockEntity controller;
    private final ContainerData data;
    private BlockPos controllerPos;
    private final boolean remoteAccess;

    public ControllerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // The position must be read before the flag that the private constructor reads, matching
        // the order in which the opening buffer was written.
        this(containerId, inventory, buffer.readBlockPos(), buffer);
    }

    private ControllerMenu(int containerId, Inventory inventory, BlockPos pos, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof ControllerBlockEntity found
                        ? found : null,
                new SimpleContainerData(39), buffer.readBoolean());
        // The position read is kept even when the controller is not loaded on the client, so the
        // screen's actions still name it.
        this.controllerPos = pos;
    }

    /**
     * Opens without remote access, so stillValid then requires the player to be within 64 blocks.
     */
    public ControllerMenu(int containerId, Inventory inventory, ControllerBlockEntity controller,
                          ContainerData data) {
        this(containerId, inventory, controller, data, false);
    }

    public ControllerMenu(int containerId, Inventory inventory, ControllerBlockEntity controller,
                          ContainerData data, boolean remoteAccess) {
        super(ModMenus.CONTROLLER.get(), containerId);
        this.controller = controller;
        this.data = data;
        this.controllerPos = controller == null ? BlockPos.ZERO : controller.getBlockPos();
        this.remoteAccess = remoteAccess;
        // Throws if the given data holds fewer than 39 slots, so every fixed index read below
        // stays in range.
        checkContainerDataCount(data, 39);
        addDataSlots(data);
        // Only a server player gets the extra sync calls; on the client, or with no controller,
        // they are skipped.
        if (controller != null && inventory.player instanceof ServerPlayer serverPlayer) {
            controller.syncSmartHomeTo(serverPlayer);
            controller.syncShowTo(serverPlayer);
        }
    }

    public BlockPos controllerPos() {
        return controllerPos;
    }

    public int red() {
        return data.get(0);
    }

    public int green() {
        return data.get(1);
    }

    public int blue() {
        return data.get(2);
    }

    public int energy() {
        return data.get(3);
    }

    public int energyCapacity() {
        return data.get(4);
    }

    public boolean enabled() {
        return data.get(5) != 0;
    }

    public int reachablePixels() {
        return data.get(6);
    }

    public int refreshRate() {
        return data.get(7);
    }

    public int faultCount() {
        return data.get(8);
    }

    public int effectOrdinal() {
        return data.get(9);
    }

    public int beatsPerMinute() {
        return data.get(10);
    }

    public boolean alarmActive() {
        return data.get(11) != 0;
    }

    public boolean debugMode() {
        return data.get(12) != 0;
    }

    public int tierOrdinal() {
        return data.get(13);
    }

    /**
     * Slot 14 holds thousandths, so a stored 750 reads as 0.75.
     */
    public double suppliedBrightness() {
        return data.get(14) / 1000.0D;
    }

    public boolean manualMode() {
        return data.get(15) != 0;
    }

    /**
     * Slot 21 is read here while baseMaximumPixels uses slot 16, so slot indices do not follow the
     * order of these accessors.
     */
    public int maximumPixels() {
        return data.get(21);
    }

    public int baseMaximumPixels() {
        return data.get(16);
    }

    public int nativeRefreshRate() {
        return data.get(17);
    }

    public int maximumPathLength() {
        return data.get(18);
    }

    public int portCount() {
        return data.get(19);
    }

    public boolean coloredLightingEnabled() {
        return data.get(20) != 0;
    }

    public int rackModules() {
        return data.get(22);
    }

    // The network id is split across four 32-bit data slots.
    public UUID networkId() {
        // Each half joins a signed upper int with the lower int read as unsigned. If slot 24 is
        // -1, plain widening would set all 64 bits and wipe slot 23's bits, whereas toUnsignedLong
        // yields 0xFFFFFFFF.
        long high = ((long) data.get(23) << 32) | Integer.toUnsignedLong(data.get(24));
        long low = ((long) data.get(25) << 32) | Integer.toUnsignedLong(data.get(26));
        return new UUID(high, low);
    }

    public String networkDisplayId() {
        return NetworkIdentity.displayId(networkId());
    }

    public ControllerMode mode() {
        // A live controller answers directly; otherwise slot 27 is clamped into the enum's range,
        // so -2 gives the first mode and any ordinal past the end gives the last.
        if (controller != null && !controller.isRemoved()) {
            return controller.mode();
        }
        ControllerMode[] modes = ControllerMode.values();
        return modes[Math.max(0, Math.min(modes.length - 1, data.get(27)))];
    }

    public int screenWidth() {
        return data.get(28);
    }

    public int screenHeight() {
        return data.get(29);
    }

    public int zoneCount() {
        return data.get(30);
    }

    public int assignedFixtureCount() {
        return data.get(31);
    }

    public int screenRotation() {
        return data.get(32);
    }

    public boolean screenFlipHorizontal() {
        return data.get(33) != 0;
    }

    public boolean screenFlipVertical() {
        return data.get(34) != 0;
    }

    public double programSpeed() {
        return data.get(35) / 1000.0D;
    }

    public double programWidth() {
        return data.get(36) / 1000.0D;
    }

    public int easingOrdinal() {
        return data.get(37);
    }

    public int secondaryColor() {
        return data.get(38);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes when the controller is missing or removed, or when the player may not
        // control it. Otherwise, remote access in a mode that supports the wireless remote skips
        // the range check; without it, the player must be within 64 blocks of the block centre,
        // compared as squared distance against 4096.
        return controller != null
                && !controller.isRemoved()
                && controller.mayControl(player)
                && ((remoteAccess && controller.mode().supportsWirelessRemote())
                || player.distanceToSqr(
                controllerPos.getX() + 0.5D,
                controllerPos.getY() + 0.5D,
                controllerPos.getZ() + 0.5D) <= 64.0D * 64.0D);
    }
}
