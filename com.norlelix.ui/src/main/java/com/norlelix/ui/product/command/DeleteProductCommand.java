/*
 * Delete command for a catalogue item. It reports COMMAND_DELETE and hands the transaction two
 * things: the server resource behind its item, and the index given at construction. It refuses to
 * build a creation object. After the deletion, the transaction passes the deleted resource to
 * resourceEdited, which marks the command complete.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.ui.product.saver.IItemAction;

/**
 * Аналог {@link CreateProductCommand}, но для удаления товара. Должен объявлять о том, что
 * ресурс был удалён.
 */
public class DeleteProductCommand extends EditProductCommandBase 
{

    private static final String NOT_SUPPORTED = "Method is not supported by a delete command";
    private IProducts indexResource;

    protected DeleteProductCommand(IItemAction action, IProducts indexResource)
    {
        super(action);
        this.indexResource = indexResource;
    }

    @Override
    protected IProductCreation makeNewCreation()
    {
        // notSupported throws IllegalStateException, so the null return is not reached; a delete
        // sends no creation.
        notSupported(NOT_SUPPORTED);
        return null;
    }

    public CommandType getCommandType()
    {
        return CommandType.COMMAND_DELETE;
    }

    public IProducts getIndexResource()
    {
        return indexResource;
    }

    public IProduct getTargetResource()
    {
        return getDataSource().getSource();
    }

    public IProductCreation getCreation()
    {
        notSupported(NOT_SUPPORTED);
        return null;
    }
    
    @Override
    public void resourceEdited(IProduct resource)
    {
        // Completes even on a null resource, unlike the base rule that needs a non-null one.
        complete = true;
    }

}
