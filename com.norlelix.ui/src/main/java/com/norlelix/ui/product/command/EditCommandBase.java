/*
 * Base for edit commands that fixes the target item from the action at construction and compares
 * later actions against that same instance. Update and create commands absorb further update
 * actions on their item through merge, which writes the changes straight into the item. Completion
 * is a flag set by resourceEdited and read by isComplete.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.ActionUpdateBase;
import com.norlelix.ui.product.saver.IItemAction;

/**
 * Базовый класс для реализаций {@link IEditCommand}. Содержит ссылку на элемент
 * графа, с которым сравнивает действия, которые может принять команда.
 */
public abstract class EditCommandBase<C extends IResourceCreation, S extends ISimpleResource, I extends IIndexResource> implements
        IEditCommand<C, S, I>
{

    private Item dataSource;
    
    protected boolean complete = false;

    protected EditCommandBase(IItemAction action)
    {
        this.dataSource = action.getTarget();
    }

    protected final Item getDataSource()
    {
        return dataSource;
    }

    protected final boolean isSameItem(IItemAction action)
    {
        // Reference comparison, not equals: only the very same Item instance counts as the same
        // item.
        if (action.getTarget() == this.dataSource)
        {
            return true;
        }
        return false;
    }

    protected void notSupported(String message)
    {
        throw new IllegalStateException(message);
    }

    public boolean merge(IItemAction action)
    {
        // Delete commands never merge, and an action that is not an ActionUpdateBase returns false
        // even when it targets this item.
        if (isSameItem(action) && 
            (getCommandType() == CommandType.COMMAND_UPDATE || getCommandType() == CommandType.COMMAND_CREATE))
        {
            if (action instanceof ActionUpdateBase)
            {
                ((ActionUpdateBase) action).applyTo(getDataSource());
                return true;
            }
        }
        return false;
    }

    public void resourceEdited(S resource)
    {
        // A null response leaves the command incomplete, so the transaction reports no progress
        // for it.
        complete = (resource != null);
    }

    /**
     * @see com.norlelix.ui.product.command.IEditCommand#isComplete()
     */
    public boolean isComplete()
    {
        return complete;
    }
    
    public void prepare(EditCommandListener listener)
    {
        // Nothing to prepare; a null error means success.
        listener.prepared(null);
    }
}
