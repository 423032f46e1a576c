/*
 * Builds an in-memory order for UI use: the constructor numbers it, links it to its buyer, fills
 * it with generated line items priced in quarter steps, and gives it a pseudo-random reference.
 * Items and history sit in two lists that the getters and the two index wrappers hand out
 * directly, so later additions through createOrderItem or addHistoryItem show up in every view.
 * The setters for buyer, reference and shop ignore their arguments. Most other getters return null
 * or a fixed value, so only the constructor's fields, the workflow state and the two lists carry
 * data.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.OrderPaymentStatus;
import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IDeliveryMethod;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IOrderItems;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrderLogs;
import com.norlelix.resourcefw.asyncresources.IPaymentMethod;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.ui.localdata.OrdersRegistry;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class MockOrderImpl implements IOrder
{
    /**
     * Shared by all instances and pre-incremented, so the first order gets suffix 1 and each later
     * one the next number.
     */
    private static int ourNextUrlSuffix = 0;
    /**
     * The fixed seed makes the order references repeat from run to run, as long as orders are
     * built in the same sequence.
     */
    private static final Random ourRandom = new Random(765);

    private IWorkflowState myWorkflowState;
    private LinkedList<IOrderLog> myHistory = new LinkedList<IOrderLog>();
    private LinkedList<IOrderItem> myItems = new LinkedList<IOrderItem>();
    private IBuyer myBuyer;
    private final String myUrl;
    private String myOrderRef;
    private AttributeSet myAttributeSet;

    public MockOrderImpl(IBuyer buyer)
    {
        this(buyer, -1);
    }

    /**
     * An itemCount of -1 means the default of ten items, while zero or any other negative value
     * leaves the order empty. The buyer must be a MockBuyerImpl, or the cast throws
     * ClassCastException after the URL and registry call have already happened.
     */
    public MockOrderImpl(IBuyer buyer, int itemCount)
    {
        myUrl = "MockOrderURL:" + ++ourNextUrlSuffix;
        // The returned order number is not kept here.
        OrdersRegistry.getRegistry().getOrderNumber(this);
        myBuyer = buyer;
        ((MockBuyerImpl) buyer).addOrder(this);
        if(itemCount == -1)
        {
            itemCount = 10;
        }
        for(int j = 0; j < itemCount; j++)
        {
            // Prices step by a quarter, so items 0 to 9 cost 0.0, 0.25, 0.5 and so on up to 2.25.
            createOrderItem(j / 4.0);
        }
        // nextInt(9998) yields 0..9997 and nextInt(99) yields 0..98, so the reference has the form
        // N/M with N in 1..9998 and M in 1..99, for example 1234/56.
        myOrderRef = String.valueOf(1 + ourRandom.nextInt(9998)) + "/" + String.valueOf(1 + ourRandom.nextInt(99));
        myAttributeSet = new AttributeSet();
    }

    public void addHistoryItem(IOrderLog historyItem)
    {
        myHistory.add(historyItem);
    }

    /**
     * Names each new item by its 1-based position and appends one filler phrase per item already
     * present, so the third item carries two copies and names grow longer down the list. The given
     * price becomes the product's unit price.
     */
    public void createOrderItem(double price)
    {
        String productName = "Mock product #" + (myItems.size() + 1);
        for(int i = 0; i < myItems.size(); i++)
        {
            productName += " aaaaaaaaaaaaaaaaaa bbbbbbbbbbbbbb";
        }
        myItems.add(new MockOrderItemImpl(this, new MockProductImpl(productName, price)));
    }

    public IBuyer getBuyer()
    {
        return myBuyer;
    }

    /**
     * Returns the live list, not a copy, so entries added by addHistoryItem also appear through a
     * reference obtained earlier.
     */
    public Iterable<IOrderLog> getHistory()
    {
        return myHistory;
    }

    public Iterable<IOrderItem> getOrderItemsIterator()
    {
        return myItems;
    }

    public IShop getShop()
    {
        return null;
    }

    public IWorkflowState getWorkflowState()
    {
        return myWorkflowState;
    }

    public String getUrl()
    {
        return myUrl;
    }

    /**
     * Builds a fresh wrapper around the same history list on every call. Its notify and listener
     * methods do nothing, so listeners registered here are never called.
     */
    public IOrderLogs getOrderLogs()
    {
        return new IOrderLogs()
        {
            public Collection<IOrderLog> getItems()
            {
                return myHistory;
            }

            public String getUrl()
            {
                return "Mock objects have no URL.";
            }

            public String getDefaultInclude()
            {
                return null;
            }

            public void notifyResourceAdded(IOrderLog resource)
            {
            }

            public void notifyResourceDeleted(IOrderLog resource)
            {
            }

            public void addResourceStateListener(
                IndexResourceStateListener<IOrderLog, IOrderLogs> listener)
            {
            }

            public void removeResourceStateListener(
                IndexResourceStateListener<IOrderLog, IOrderLogs> listener)
            {
            }
        };
    }

    public String getOrderRef()
    {
        return myOrderRef;
    }

    /**
     * Same pattern as getOrderLogs but over the item list, except that this wrapper's getUrl
     * returns null.
     */
    public IOrderItems getOrderItems()
    {
        return new IOrderItems()
        {
            public Collection<IOrderItem> getItems()
            {
                return myItems;
            }

            public String getUrl()
            {
                return null;
            }

            public String getDefaultInclude()
            {
                return null;
            }

            public void notifyResourceAdded(IOrderItem resource)
            {
            }

            public void notifyResourceDeleted(IOrderItem resource)
            {
            }

            public void addResourceStateListener(
                IndexResourceStateListener<IOrderItem, IOrderItems> listener)
            {
            }

            public void removeResourceStateListener(
                IndexResourceStateListener<IOrderItem, IOrderItems> listener)
            {
            }
        };
    }

    public void setWorkflowState(IWorkflowState state)
    {
        myWorkflowState = state;
    }

    public String getDefaultInclude()
    {
        return null;
    }

    public void notifyResourceStateChanged(IOrder resource)
    {
    }

    public void addResourceStateListener(SimpleResourceStateListener<IOrder> listener)
    {
    }

    public void removeResourceStateListener(SimpleResourceStateListener<IOrder> listener)
    {
    }

    /**
     * Ignores its argument, so getBuyer keeps returning the constructor's buyer.
     */
    public void setBuyer(IBuyer buyer)
    {
    }

    /**
     * Does nothing, so the reference generated in the constructor stays.
     */
    public void setOrderRef(String value)
    {
    }

    /**
     * Ignored, so getShop returns null regardless.
     */
    public void setShop(IShop shop)
    {
    }

    public IOrderCreation getResourceCreation()
    {
        return null;
    }

    /**
     * Always reports the order as seen.
     */
    public boolean isSeen()
    {
        return true;
    }

    public boolean isAsapDelivery()
    {
        return false;
    }

    public AttributeSet getOrderAttributes()
    {
        return myAttributeSet;
    }

    public OrderPaymentStatus getPaymentStatus()
    {
        return null;
    }

    public IDeliveryMethod getDeliveryMethod()
    {
        return null;
    }

    public IPaymentMethod getPaymentMethod()
    {
        return null;
    }

    public Date getCreatedAt()
    {
        return null;
    }

    public Date getConfirmedDeliveryTime()
    {
        return null;
    }

    public Date getExpectedDeliveryTime()
    {
        return null;
    }

    public String getSellerComment()
    {
        return null;
    }

    public BigDecimal getTotalPointsEarned()
    {
        return null;
    }

    public BigDecimal getTotalPointsSpent()
    {
        return null;
    }
}
