// Plain stand-in for NeoForge: an open transaction that changes can be recorded against.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Runs undo if the transaction (or an enclosing one) is closed without committing. */
    void hostOnAbort(Runnable undo);
}
