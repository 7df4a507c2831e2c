// Plain stand-in for NeoForge: an energy store with capacity and per-call insert/extract limits, undone when its transaction aborts.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this(capacity, maxInsert, maxExtract, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract, int energy) {
        if (capacity < 0 || maxInsert < 0 || maxExtract < 0) {
            throw new IllegalArgumentException("Negative capacity or transfer limit");
        }
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    /** Sets the stored amount directly (no transaction), e.g. when loading. */
    public void set(int amount) {
        if (amount < 0 || amount > capacity) {
            throw new IllegalArgumentException("Energy " + amount + " outside 0.." + capacity);
        }
        energy = amount;
        onEnergyChanged(amount);
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        if (amount < 0) {
            throw new IllegalArgumentException("Negative insert amount " + amount);
        }
        int inserted = Math.min(amount, Math.min(maxInsert, capacity - energy));
        if (inserted > 0) {
            change(inserted, transaction);
        }
        return inserted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (amount < 0) {
            throw new IllegalArgumentException("Negative extract amount " + amount);
        }
        int extracted = Math.min(amount, Math.min(maxExtract, energy));
        if (extracted > 0) {
            change(-extracted, transaction);
        }
        return extracted;
    }

    private void change(int delta, TransactionContext transaction) {
        int before = energy;
        energy += delta;
        transaction.hostOnAbort(() -> energy = before);
        // In this stub, onEnergyChanged runs at once for every single insert or extract, with the
        // amount before it, even if the transaction is later aborted; NeoForge's handler calls it
        // only after the root transaction commits.
        onEnergyChanged(before);
    }

    protected void onEnergyChanged(int previousAmount) {
    }
}
