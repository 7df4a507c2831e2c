// Plain stand-in for NeoForge: something holding energy that can be inserted or extracted inside a transaction.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    default int getAmountAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong());
    }

    default int getCapacityAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong());
    }

    /** Returns how much was accepted (0..amount). */
    int insert(int amount, TransactionContext transaction);

    /** Returns how much was removed (0..amount). */
    int extract(int amount, TransactionContext transaction);
}
