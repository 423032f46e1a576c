/*
 * Stands in for an order history entry that carries only a creation date. Every other getter
 * returns null or fixed text, and every setter and listener method does nothing.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.IOrderCore;
import com.norlelix.model.IWorkflowStateCore;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IResourceCreation;

import java.util.Date;

public class MockOrderLog implements IOrderLog
{
    private final Date myCreatedAt;

    /**
     * The date is kept as passed, including null, and setCreatedAt cannot change it later.
     */
    public MockOrderLog(Date createdAt)
    {
        myCreatedAt = createdAt;
    }

    /**
     * Returns null even when the log sits in a MockOrderImpl history, because the log keeps no
     * link to its order.
     */
    public IOrder getOrder()
    {
        return null;
    }

    public String getUrl()
    {
        return "Mock objects have no URL.";
    }

    public Date getCreatedAt()
    {
        return myCreatedAt;
    }

    public String getDefaultInclude()
    {
        return null;
    }

    public void notifyResourceStateChanged(IOrderLog resource)
    {
    }

    public void addResourceStateListener(SimpleResourceStateListener<IOrderLog> listener)
    {
    }

    public void removeResourceStateListener(SimpleResourceStateListener<IOrderLog> listener)
    {
    }

    public IWorkflowState getWorkflowState()
    {
        return null;
    }

    public void setCreatedAt(Date value)
    {
    }

    public void setOrder(IOrderCore order)
    {
    }

    public void setWorkflowState(IWorkflowStateCore state)
    {
    }

    public IResourceCreation getResourceCreation()
    {
        return null;
    }
}
