/*
 * Lazily created shared registry that maps order URLs to their local data: a session-local number
 * and a persisted ordering key. getLocalData creates the entry the first time an order is seen. It
 * assigns a number, loads the stored key through RegistryIO and hands the entry to the comparator
 * service before caching it.
 */
package com.norlelix.ui.localdata;

import com.norlelix.resourcefw.asyncresources.IOrder;

import java.util.HashMap;

/**
 * Java side of the simple database containing orders' data
 * 
 */
public class OrdersRegistry {

    private static OrdersRegistry ourInstance;

    public static OrdersRegistry getRegistry() {
        if (ourInstance == null) {
            ourInstance = new OrdersRegistry();
        }
        return ourInstance;
    }

    private final HashMap<String, LocalOrderData> myDataMap = new HashMap<String, LocalOrderData>();

    private final OrderComparatorService myComparatorService;

    private int myNextLocalNumber;

    private final RegistryIO myIO = new RegistryIO();

    public OrdersRegistry() {
        myComparatorService = new OrderComparatorService(this, myIO);
    }

    /**
     * @return the comparatorService
     */
    public OrderComparatorService getComparatorService() {
        return myComparatorService;
    }

    public IOrder findOrder(final String url) {
        LocalOrderData data = myDataMap.get(url);
        // An unknown URL returns null and, unlike getOrderNumber, never creates an entry.
        return (data == null) ? null : data.getOrder();
    }

    public int getOrderNumber(final IOrder order) {
        return getLocalData(order).getLocalNumber();
    }

    LocalOrderData getLocalData(final IOrder order) {
        LocalOrderData result = myDataMap.get(order.getUrl());
        if (result == null) {
            result = new LocalOrderData(order);
            // Pre-increment makes numbering start at 1, so the first order seen gets 1 and the
            // second gets 2; numbers are not stored.
            result.setLocalNumber(++myNextLocalNumber);
            myIO.initFromStore(result);
            // Runs after initFromStore so that a stored key is kept; localDataCreated assigns a
            // new key only when the loaded key is 0.
            myComparatorService.localDataCreated(result);
            myDataMap.put(order.getUrl(), result);
        }
        return result;
    }
}
