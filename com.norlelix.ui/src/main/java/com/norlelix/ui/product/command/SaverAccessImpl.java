/*
 * Production ISaverAccess that builds a new SaveProductsTransaction on the shared ResourceService
 * instance for each command sequence it is given.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.ui.ProgressListener;

public class SaverAccessImpl implements ISaverAccess
{
    /**
     * Возвращает транзакцию.
     * {@inheritDoc}
     */
    @Override
    public Transaction getTransaction(CommandSequence commands, ProgressListener progressListener)
    {
        return new SaveProductsTransaction(ResourceService.getInstance(), commands,
                                           progressListener);
    }

}
