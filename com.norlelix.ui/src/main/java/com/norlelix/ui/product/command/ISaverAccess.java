package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.ui.ProgressListener;

/**
 * Вспомогательный интерфейс, позволяющий абстрагировать фабрику для добычи {@link Transaction}
 * от всех её зависимостей. 
 */
public interface ISaverAccess 
{
    /**
     * Builds a transaction over the given command sequence that reports to the given progress
     * listener.
     */
    Transaction getTransaction(CommandSequence commands, ProgressListener progressListener);

}
