// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.transaction.Transaction: an outer transaction; closing it without commit aborts it.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final List<CloseCallback> callbacks = new ArrayList<>();
    private Result result;

    public static Transaction openOuter() {
        return new Transaction();
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        callbacks.add(callback);
    }

    /** Only outer transactions are opened here, so this one is at depth 0. */
    @Override
    public int nestingDepth() {
        return 0;
    }

    @Override
    public TransactionContext getOpenTransaction(int nestingDepth) {
        if (nestingDepth != 0) throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
        return this;
    }

    public void commit() {
        finish(Result.COMMITTED);
    }

    @Override
    public void close() {
        if (result == null) finish(Result.ABORTED);
    }

    private void finish(Result value) {
        result = value;
        for (int i = callbacks.size() - 1; i >= 0; i--) callbacks.get(i).onClose(this, value);
    }
}
