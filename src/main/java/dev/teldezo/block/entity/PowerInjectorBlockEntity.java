/*
 * Holds a block's energy buffer of up to 1,000,000 units and exposes it as an EnergyHandler for
 * other code. It also hands energy out directly through provideEnergy, and the stored amount is
 * the only saved state.
 */
package dev.teldezo.block.entity;

import dev.teldezo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class PowerInjectorBlockEntity extends BlockEntity {
    private static final int CAPACITY = 1_000_000;
    private static final int TRANSFER = 65_536;

    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(CAPACITY, TRANSFER, TRANSFER);

    public PowerInjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_INJECTOR.get(), pos, state);
    }

    public EnergyHandler energyStorage() {
        return energy;
    }

    public int provideEnergy(int requested) {
        int extracted;
        try (Transaction transaction = Transaction.openRoot()) {
            // Negative requests become 0. The handler caps each extraction at 65,536 and at the
            // stored amount, so asking for 100,000 with 500,000 stored returns 65,536.
            extracted = energy.extract(Math.max(0, requested), transaction);
            // Without commit, closing the transaction would roll the extraction back and the
            // energy would stay in the buffer.
            transaction.commit();
        }
        if (extracted > 0) {
            setChanged();
        }
        return extracted;
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putInt("energy", energy.getAmountAsInt());
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // Saved amounts outside 0..CAPACITY are clamped, so 2,000,000 loads as 1,000,000, and a
        // missing key loads as 0.
        int target = Math.max(0, Math.min(CAPACITY, tag.getIntOr("energy", 0)));
        energy.set(target);
    }
}
