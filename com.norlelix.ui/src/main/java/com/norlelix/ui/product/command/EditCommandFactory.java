/*
 * Chooses the command class from the runtime type of an item action. The first matching check
 * wins, and an action of none of the four types yields null.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.product.saver.ActionChooseImage;
import com.norlelix.ui.product.saver.ActionCreate;
import com.norlelix.ui.product.saver.ActionDelete;
import com.norlelix.ui.product.saver.ActionUpdateBase;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.util.BinaryResourceSupplier;

public class EditCommandFactory 
{
    
    public static IEditCommand createCommand(IItemAction action, IProducts index, BinaryResourceSupplier supplier, ProgressListener progressListener)
    {
        if (action instanceof ActionCreate)
        {
            return new CreateProductCommand(action, index);
        }
        if (action instanceof ActionDelete)
        {
            return new DeleteProductCommand(action, index);
        }
        if (action instanceof ActionUpdateBase)
        {
            // The update command needs only the action; the supplier and progress listener are
            // used by the image command alone.
            return new UpdateProductCommand(action);
        }
        if (action instanceof ActionChooseImage)
        {
            return new AssignImageCommand(action, supplier, progressListener);
        }
        return null;
    }

}
