package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.util.OrdersUtil;
import com.norlelix.ui.mockmodel.MockInstancesInjecter;
import com.norlelix.ui.order.mockmodel.MockOrderReceiver;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * LiveOrders is a collection of Orders and acts as an IOrders, so it can be passed to an IShop as
 * 'orders' field. As the data of a list of orders can change by other creations and deletings of
 * Orders, it offers at last synchronization with the source injected by an ILiveOrdersFilter. Data
 * changes are offered to listeners.
 */
public class LiveOrders extends LiveOrdersAdaptor {

    private final IShop myShop;

    private final ILiveOrdersFilter myFilter;

    private final String myIncludeString;

    private LinkedList<IndexResourceStateListener<IOrder, IOrders>> myListeners = new LinkedList<IndexResourceStateListener<IOrder, IOrders>>();

    private LinkedList<ILiveOrdersSyncListener> mySyncListeners = new LinkedList<ILiveOrdersSyncListener>();

    /**
     * Orders are unique by equals and hashCode; iteration order is not kept.
     */
    private HashSet<IOrder> myOrders;

    private OrdersListener myShopOrdersListener;

    private ReadOperationListener myCurrentReadListener;

    /**
     * Creates a LiveOrders object that will be bound to the given shop and a ILiveOrderFilter that
     * will be used to update the data contained in this LiveOrders.
     * 
     * @param shop the shop that will contain this LiveOrders
     * @param filter filter used to synchronize the source with this LiveOrders
     * @param includeString include string used to read
     */
    public LiveOrders(IShop shop, ILiveOrdersFilter filter, String includeString) {
        myShop = shop;
        myFilter = filter;
        myIncludeString = includeString;

        myOrders = new HashSet<IOrder>();
        // The first read starts before the shop listener is registered, so it is not triggered by
        // that listener.
        read();

        // re-read whenever orders are added to or removed from the shop:
        myShopOrdersListener = new OrdersListener() {

            public void onChildAdded(IOrder resource) {
                read();
            }

            public void onChildRemoved(IOrder resource) {
                read();
            }
        };

        // Once registered, every order added to or removed from the shop starts a new read.
        OrdersUtil.getInstance(myShop)
                .addListenersSinceNow(myShopOrdersListener);

    }

    /**
     * Call this method to be sure that all loaded data actually reflects the data in the remote
     * entity, means it will reload the data and update this live table. The listener is informed
     * when the reload has finished. Note: there may be changes in the remote data performed while
     * making the request or returning the answer.
     * @param syncListener receives the event when the sync-call has finished
     */
    public void synchronize(ILiveOrdersSyncListener syncListener) {
        mySyncListeners.add(syncListener);

        // A read is already pending, and it notifies all queued sync listeners when it completes,
        // so no second read is needed.
        if (myCurrentReadListener == null)
            read();

    }

    /**
     * Starts reading the orders through the filter; only the latest started read is applied.
     */
    private void read() {
        // TODO: no update immediately. handle with thread timeout and "dirty" flag ?
        myCurrentReadListener = new ReadOperationListener();
        // Replacing the current listener makes any earlier pending read be ignored when its answer
        // arrives, so an older result cannot overwrite a newer one.
        myFilter.read(myShop, myIncludeString, myCurrentReadListener);
    }

    private void notifyAdded(IOrder order) {
        for (IndexResourceStateListener<IOrder, IOrders> listener : myListeners)
            listener.onChildAdded(order);
    }

    private void notifyRemoved(IOrder order) {
        for (IndexResourceStateListener<IOrder, IOrders> listener : myListeners)
            listener.onChildRemoved(order);
    }

    public Collection<IOrder> getItems() {
        // This is the internal set itself, so callers see later changes and any change they make
        // affects it.
        return myOrders;
    }

    @Override
    public void addResourceStateListener(IndexResourceStateListener<IOrder, IOrders> listener) {
        myListeners.add(listener);
    }

    @Override
    public void removeResourceStateListener(IndexResourceStateListener<IOrder, IOrders> listener) {
        myListeners.remove(listener);

    }

    public void dispose() {
        OrdersUtil.getInstance(myShop)
                .removeListenersSinceNow(myShopOrdersListener);
        // The null marks this object as disposed; reads still pending then return without applying
        // anything or notifying sync listeners.
        myShopOrdersListener = null;
    }

    /**
     * This class is needed to handle multiple read operations coming all of the same LiveOrders.
     * That is possible to happen by calling read explicitly (synchronize-call) or as a result of
     * notification of new orders' existence.
     */
    private class ReadOperationListener extends OrdersOperationListener {

        @Override
        public void onRead(final IOrders resource, String includeString, OperationResult result) {
            // Only handle the call, if it is the current read (attention, 'null'!) and if it's not
            // disposed:
            if (myCurrentReadListener != this || myShopOrdersListener == null)
                return;

            // Remove all not synchronized entries from the list:
            for (Iterator<IOrder> itr = LiveOrders.this.myOrders.iterator(); itr.hasNext();) {
                IOrder order = itr.next();
                // Orders are matched by contains, that is by equals on the read result.
                if (!resource.getItems()
                        .contains(order)) {
                    itr.remove();
                    LiveOrders.this.notifyRemoved(order);
                }
            }

            // Injected mock orders are not in the read result, so each read first removes them and
            // then adds them again, notifying listeners both times.
            MockInstancesInjecter.getInstance()
                    .injectMockOrdersToReceiver(new MockOrderReceiver() {
                        @Override
                        public void injectOrder(IOrder order) {
                            if (!LiveOrders.this.myOrders.contains(order)) {
                                LiveOrders.this.myOrders.add(order);
                                LiveOrders.this.notifyAdded(order);
                            }
                        }
                    });

            // Append all new entries to the items list:
            for (IOrder order : resource.getItems()) {
                if (!LiveOrders.this.myOrders.contains(order)) {
                    LiveOrders.this.myOrders.add(order);
                    LiveOrders.this.notifyAdded(order);
                }
            }

            // Sync listeners run only after all remove and add notifications for this read.
            LinkedList<ILiveOrdersSyncListener> syncListeners = new LinkedList<ILiveOrdersSyncListener>(mySyncListeners);
            mySyncListeners.clear();
            // Cleared before notifying, so the next synchronize call starts a fresh read.
            myCurrentReadListener = null;

            for (ILiveOrdersSyncListener syncListener : syncListeners) {
                syncListener.synced();
            }
        }

    }

}
