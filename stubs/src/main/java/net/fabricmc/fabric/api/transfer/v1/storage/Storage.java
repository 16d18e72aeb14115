// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.storage.Storage: inserts and extracts resources inside a transaction.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> {
    /** @return how much was inserted, at most maxAmount */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    /** @return how much was extracted, at most maxAmount */
    long extract(T resource, long maxAmount, TransactionContext transaction);
}
