/*
 * Stores one redstone interface's mode, invert flag and target name, and turns the neighbouring
 * redstone signal into an effective strength and an on/off state. A configuration change or a
 * signal change marks the block for saving and, on the server, asks LoadedControllerIndex to scan
 * near this position. The open menu reads the mode, the invert flag and the live input through a
 * three-slot ContainerData. The mode is saved by name, not by ordinal.
 */
package dev.teldezo.block.entity;

import dev.teldezo.block.RedstoneInterfaceBlock;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.menu.RedstoneInterfaceMenu;
import dev.teldezo.network.LoadedControllerIndex;
import dev.teldezo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class RedstoneInterfaceBlockEntity extends BlockEntity implements MenuProvider {
    private RedstoneInterfaceMode mode = RedstoneInterfaceMode.ALARM;
    private boolean inverted;
    private String targetName = "";
    /**
     * Slot 0 is the mode ordinal, slot 1 the invert flag as 1 or 0, and slot 2 the live input
     * strength; any other index reads 0. Writes are ignored, so settings change only through
     * configure.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> mode.ordinal();
                case 1 -> inverted ? 1 : 0;
                case 2 -> inputStrength();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public RedstoneInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REDSTONE_INTERFACE.get(), pos, state);
    }

    public RedstoneInterfaceMode mode() {
        return mode;
    }

    public boolean inverted() {
        return inverted;
    }

    public String targetName() {
        return targetName;
    }

    public int inputStrength() {
        if (level != null) {
            return level.getBestNeighborSignal(worldPosition);
        }
        // With no level, the POWERED block state property is used instead: 15 when the property is
        // present and true, otherwise 0.
        return getBlockState().hasProperty(RedstoneInterfaceBlock.POWERED)
                && getBlockState().getValue(RedstoneInterfaceBlock.POWERED) ? 15 : 0;
    }

    public int effectiveStrength() {
        int strength = inputStrength();
        // Inverting maps 0..15 onto 15..0. Input 4 gives 11, and no input gives 15, so an inverted
        // interface with no signal is active.
        return inverted ? 15 - strength : strength;
    }

    public boolean active() {
        return effectiveStrength() > 0;
    }

    public void configure(RedstoneInterfaceMode mode, boolean inverted, String targetName) {
        // Null becomes empty. The name is stripped and then cut to MAX_NAME_LENGTH chars before
        // comparing, so an over-long name that matches after cutting counts as unchanged.
        String cleanedTarget = targetName == null ? "" : targetName.strip();
        if (cleanedTarget.length() > SmartHomeModel.MAX_NAME_LENGTH) {
            cleanedTarget = cleanedTarget.substring(0, SmartHomeModel.MAX_NAME_LENGTH);
        }
        // Identical settings return early, so the block is not marked and no controller scan is
        // requested.
        if (this.mode == mode && this.inverted == inverted && this.targetName.equals(cleanedTarget)) {
            return;
        }
        this.mode = mode;
        this.inverted = inverted;
        this.targetName = cleanedTarget;
        setChanged();
        requestNetworkRefresh();
    }

    /**
     * Unlike configure, this has no change check, so every call marks the block and requests a
     * scan.
     */
    public void inputChanged() {
        setChanged();
        requestNetworkRefresh();
    }

    private void requestNetworkRefresh() {
        // Only a server level triggers scans; on the client or with no level this does nothing.
        if (level instanceof ServerLevel serverLevel) {
            LoadedControllerIndex.requestScansNear(serverLevel, worldPosition, 512.0D);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putString("mode", mode.name());
        tag.putBoolean("inverted", inverted);
        tag.putString("target", targetName);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        try {
            // An unknown saved mode name makes valueOf throw, and the catch falls back to ALARM.
            mode = RedstoneInterfaceMode.valueOf(tag.getStringOr("mode", RedstoneInterfaceMode.ALARM.name()));
        } catch (IllegalArgumentException ignored) {
            mode = RedstoneInterfaceMode.ALARM;
        }
        inverted = tag.getBooleanOr("inverted", false);
        // The loaded target is used as stored, without the strip and length cut that configure
        // applies.
        targetName = tag.getStringOr("target", "");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("menu.teldezo.redstone_interface");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new RedstoneInterfaceMenu(containerId, inventory, this, menuData);
    }
}
