package com.norlelix.ui.product.command;

/**
 * Listener for {@link ICommandsPreparer}.
 */
public interface CommandsPreparerListener {

    /**
     * Indicates that all commands to prepare were successfully prepared.  
     */
    void prepared();

    /**
     * Indicates that user canceled preparing or it has failed.  
     * 
     * @param item
     *            Item to edit after cancel.
     */
    void failed(Object item);
}
