/*
 * Stores up to eight controller items in a fixed slot list and persists them with ContainerHelper.
 * On the server it mirrors the number of filled slots into the rack block's MODULES state
 * property. insertController fills the lowest empty slot and removeLastController empties the
 * highest filled one. Each change marks the entity dirty and then syncs the block state, and
 * onLoad syncs again once saved slots are in place. When the block is removed, every stored stack
 * is dropped at its position. addedPixelCapacity sums the maximumPixels of each stored
 * controller's tier.
 */
package dev.teldezo.block.entity;

import dev.teldezo.block.ControllerBlock;
import dev.teldezo.block.ControllerRackBlock;
import dev.teldezo.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ControllerRackBlockEntity extends BlockEntity {
    /**
     * Fixed slot count; the list below never grows or shrinks, and empty slots hold
     * ItemStack.EMPTY rather than null.
     */
    public static final int SLOT_COUNT = 8;

    private final NonNullList<ItemStack> modules =
            NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    public ControllerRackBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.CONTROLLER_RACK.get(), pos, state);
    }

    /**
     * Accepts only a BlockItem whose block is a ControllerBlock, and moves exactly one item out of
     * the held stack. It returns false, leaving held untouched, when the item is rejected or all
     * eight slots are full.
     */
    public boolean insertController(final ItemStack held) {
        if (!(held.getItem() instanceof final BlockItem item)
                || !(item.getBlock() instanceof ControllerBlock)) {
            return false;
        }

        for (int slot = 0; slot < modules.size(); slot++) {
            if (modules.get(slot).isEmpty()) {
                // The count-1 copy is stored before held is shrunk, so the slot owns its own stack
                // and shrinking held does not change it.
                modules.set(slot, held.copyWithCount(1));
                held.shrink(1);
                setChanged();
                syncBlockState();
                return true;
            }
        }

        return false;
    }

    /**
     * Scans from the highest slot down and returns the stack that was in the slot, as handed back
     * by set. It returns ItemStack.EMPTY when every slot is empty.
     */
    public ItemStack removeLastController() {
        for (int slot = modules.size() - 1; slot >= 0; slot--) {
            if (!modules.get(slot).isEmpty()) {
                final ItemStack removed = modules.set(slot, ItemStack.EMPTY);
                setChanged();
                syncBlockState();
                return removed;
            }
        }

        return ItemStack.EMPTY;
    }

    public int moduleCount() {
        int count = 0;
        for (final ItemStack module : modules) {
            if (!module.isEmpty()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The sum is kept in a long and clamped, so a total above Integer.MAX_VALUE returns
     * Integer.MAX_VALUE instead of wrapping. For example, two stored controllers whose tier allows
     * 1000 pixels each give 2000. Stacks whose block is not a ControllerBlock add nothing.
     */
    public int addedPixelCapacity() {
        long capacity = 0;
        for (final ItemStack module : modules) {
            if (module.getItem() instanceof final BlockItem item
                    && item.getBlock() instanceof final ControllerBlock controller) {
                capacity += controller.tier().maximumPixels();
            }
        }

        return (int) Math.min(Integer.MAX_VALUE, capacity);
    }

    /**
     * Returns copies of the non-empty stacks in slot order inside an unmodifiable list, so callers
     * cannot change the slots through it.
     */
    public List<ItemStack> modules() {
        final List<ItemStack> result = new ArrayList<>();
        for (final ItemStack module : modules) {
            if (!module.isEmpty()) {
                result.add(module.copy());
            }
        }

        return List.copyOf(result);
    }

    @Override
    protected void saveAdditional(final ValueOutput tag) {
        super.saveAdditional(tag);
        ContainerHelper.saveAllItems(tag, modules);
    }

    @Override
    protected void loadAdditional(final ValueInput tag) {
        super.loadAdditional(tag);
        ContainerHelper.loadAllItems(tag, modules);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        syncBlockState();
    }

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) {
            return;
        }

        for (int slot = 0; slot < modules.size(); slot++) {
            final ItemStack module = modules.get(slot);
            if (!module.isEmpty()) {
                Containers.dropItemStack(
                        level,
                        pos.getX(),
                        pos.getY(),
                        pos.getZ(),
                        module
                );
                modules.set(slot, ItemStack.EMPTY);
            }
        }
    }

    private void syncBlockState() {
        // The client's copy holds no slots (none are sent to it), so only the server sets the count.
        if (level == null || level.isClientSide()) {
            return;
        }

        final BlockState state = level.getBlockState(worldPosition);
        // Writes only while the block at this position is still a rack and its MODULES value
        // differs from the live count, which avoids sending block updates that change nothing.
        if (state.getBlock() instanceof ControllerRackBlock
                && state.getValue(ControllerRackBlock.MODULES) != moduleCount()) {
            level.setBlock(
                    worldPosition,
                    state.setValue(ControllerRackBlock.MODULES, moduleCount()),
                    Block.UPDATE_CLIENTS
            );
        }
    }
}
