/*
 * Receives either a ready transaction or a failure object.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.transaction.Transaction;

public interface SaverAccessListener
{
    void transactionReady(Transaction tr);

    void failed(Object o);
}
