// Plain stand-in for NeoForge: root or nested transaction; changes stay only if every level commits, otherwise they are undone on close.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static Transaction current;

    private final Transaction parent;
    private final List<Runnable> undo = new ArrayList<>();
    private boolean open = true;

    private Transaction(Transaction parent) {
        this.parent = parent;
    }

    public static Transaction openRoot() {
        if (current != null) {
            throw new IllegalStateException("A root transaction is already open");
        }
        current = new Transaction(null);
        return current;
    }

    @Override
    public void hostOnAbort(Runnable action) {
        check();
        undo.add(action);
    }

    /** Keeps the changes (a nested commit hands them to the parent, which may still undo them). */
    public void commit() {
        check();
        if (parent != null) {
            parent.undo.addAll(undo);
        }
        undo.clear();
        finish();
    }

    /** Undoes every change recorded since opening unless committed. */
    public void abort() {
        check();
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        undo.clear();
        finish();
    }

    @Override
    public void close() {
        if (open) {
            abort();
        }
    }

    private void finish() {
        open = false;
        current = parent;
    }

    private void check() {
        if (!open) {
            throw new IllegalStateException("Transaction is already closed");
        }
        if (current != this) {
            throw new IllegalStateException("Transaction is not the innermost open one");
        }
    }
}
