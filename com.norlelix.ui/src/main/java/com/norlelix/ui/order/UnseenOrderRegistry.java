/*
 * Keeps one process-wide set of orders marked as blinking and tells registered listeners each time
 * an order is marked or unmarked. The set is held in a WeakHashMap, so an order drops out once
 * nothing else references it. The set and the listener list are both guarded by the map's lock.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class UnseenOrderRegistry
{
    private static UnseenOrderRegistry INSTANCE = new UnseenOrderRegistry();
    /**
     * Shared placeholder value: the map is used only as a set of orders, so only its keys matter.
     */
    private static final Object DUMMY_VALUE = new Object();

    private final WeakHashMap<IOrder,Object> myBlinkingOrders;
    private final List<BlinkingOrderRegistryListener> myListeners;

    private UnseenOrderRegistry()
    {
        myBlinkingOrders = new WeakHashMap<IOrder,Object>();
        myListeners = new LinkedList<BlinkingOrderRegistryListener>();
    }

    public void addRegistryListener(BlinkingOrderRegistryListener listener)
    {
        synchronized (myBlinkingOrders)
        {
            myListeners.add(listener);
        }
    }

    public void removeRegistryListener(BlinkingOrderRegistryListener listener)
    {
        synchronized (myBlinkingOrders)
        {
            myListeners.remove(listener);
        }
    }

    public static UnseenOrderRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * Neither helper locks; both are called only from setBlinking while it holds the map's lock.
     */
    private void addBlinked(IOrder order)
    {
        myBlinkingOrders.put(order, DUMMY_VALUE);
    }

    private void removeBlinked(IOrder order)
    {
        myBlinkingOrders.remove(order);
    }

    public void setBlinking(IOrder order, boolean state)
    {
        BlinkingOrderRegistryListener[] listenerSnapshot;
        synchronized (myBlinkingOrders)
        {
            // The listener copy is taken under the lock, so listeners added or removed during
            // notification do not affect this round.
            listenerSnapshot = myListeners.toArray(new BlinkingOrderRegistryListener[myListeners.size()]);
            if (state)
            {
                addBlinked(order);
            }
            else
            {
                removeBlinked(order);
            }
        }

        // Listeners are called after the lock is released. They are called even when the order was
        // already in, or already absent from, the set.
        for (BlinkingOrderRegistryListener listener : listenerSnapshot)
        {
            if (state)
            {
                listener.orderAdded(order);
            }
            else
            {
                listener.orderRemoved(order);
            }
        }
    }

    public boolean containsOrder(IOrder order)
    {
        synchronized (myBlinkingOrders)
        {
            return myBlinkingOrders.containsKey(order);
        }
    }

    public int size()
    {
        synchronized (myBlinkingOrders)
        {
            return myBlinkingOrders.size();
        }
    }

    /**
     * Returns a copy of the keys, so callers can iterate without holding the lock.
     */
    public Iterable<IOrder> getBlinking()
    {
        synchronized (myBlinkingOrders)
        {
            return new ArrayList<IOrder>(myBlinkingOrders.keySet());
        }
    }

    /**
     * Clears the set without notifying listeners.
     */
    public void reset()
    {
        synchronized (myBlinkingOrders)
        {
            myBlinkingOrders.clear();
        }
    }
}
