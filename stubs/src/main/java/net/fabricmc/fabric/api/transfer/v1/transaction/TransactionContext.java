// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext: an open transaction that storages hook to undo changes on abort.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    void addCloseCallback(CloseCallback callback);

    int nestingDepth();

    TransactionContext getOpenTransaction(int nestingDepth);

    enum Result {
        ABORTED, COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }
}
