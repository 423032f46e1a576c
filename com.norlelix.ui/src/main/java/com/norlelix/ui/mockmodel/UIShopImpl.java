/*
 * Keeps the shop's customers, orders and listeners in linked lists, checks each add or remove
 * against them and notifies listeners after every change. Orders need a customer already added, so
 * customers go in first and, on removal, their orders go out first. Each order change also updates
 * the customer's own order list and then calls notifyListeners on it. A failed check prints its
 * message and throws a RuntimeException.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.ui.model.UIShop;
import com.norlelix.ui.model.UIShopListener;
import com.norlelix.ui.order.mockmodel.MockCustomer;
import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;

import java.util.LinkedList;

public class UIShopImpl implements UIShop {

    private final LinkedList<UICustomer> myCustomers = new LinkedList<UICustomer>();
    private final LinkedList<UIOrder> myOrders = new LinkedList<UIOrder>();
    private final LinkedList<UIShopListener> myListeners = new LinkedList<UIShopListener>();

    private void processError(String message) {
        System.err.println(message);
        throw new RuntimeException(message);
    }

    /**
     * The customer must be new to the shop, as judged by equals, and hold no orders; orders are
     * attached only through addOrder.
     */
    public void addCustomer(UICustomer customer) {
        if (myCustomers.contains(customer)) {
            processError("MockUIShop.addCustomer - customer already exists");
        }
        if (!customer.getOrdersCollection().isEmpty()) {
            processError("MockUIShop.addCustomer - customer should have no orders");
        }
        myCustomers.add(customer);
        for (UIShopListener listner : myListeners) {
            listner.onCustomerCreated(customer);
        }
    }

    public void addListener(UIShopListener shopListener) {
        if (myListeners.contains(shopListener)) {
            processError("MockUIShop.addListener - listener already exists");
        }
        myListeners.add(shopListener);
    }

    /**
     * Removing an unknown listener does nothing, unlike the duplicate check in addListener.
     */
    public void removeListener(UIShopListener shopListener) {
        myListeners.remove(shopListener);

    }

    public void addOrder(UIOrder order) {
        if (myOrders.contains(order)) {
            processError("MockUIShop.addOrder - order already exists");
        }
        if (!myCustomers.contains(order.getCustomer())) {
            processError("MockUIShop.addOrder - order customer does not exist");
        }
        myOrders.add(order);
        // The cast needs the order's customer to be a MockCustomer, otherwise a ClassCastException
        // is thrown.
        MockCustomer orderCustomer = (MockCustomer) order.getCustomer();
        orderCustomer.addOrder(order);

        for (UIShopListener listner : myListeners) {
            listner.onOrderCreated(order);
        }
        // since adding order to customer does not create any event to signal UI
        // to update just let customer to do it
        orderCustomer.notifyListeners();
    }

    public void removeCustomer(UICustomer customer) {
        if (!myCustomers.contains(customer)) {
            processError("MockUIShop.removeCustomer - customer does not exist");
        }
        // since removing order from customer's orders list is performed we have to copy it here
        LinkedList<UIOrder> orders = new LinkedList<UIOrder>();
        orders.addAll(customer.getOrdersCollection());
        // Each removeOrder fires onOrderDeleted, so listeners see all the customer's orders
        // deleted before onCustomerDeleted.
        for (UIOrder order : orders) {
            removeOrder(order);
        }

        myCustomers.remove(customer);
        for (UIShopListener listner : myListeners) {
            listner.onCustomerDeleted(customer);
        }
    }

    public void removeOrder(UIOrder order) {
        if (!myOrders.contains(order)) {
            processError("MockUIShop.removeOrder - order does not exist");
        }
        MockCustomer orderCustomer = (MockCustomer) order.getCustomer();
        // The order leaves its customer before the shop list, and listeners hear of it only after
        // both changes.
        orderCustomer.removeOrder(order);
        myOrders.remove(order);

        for (UIShopListener listner : myListeners) {
            listner.onOrderDeleted(order);
        }
        // since order removing from customer does not create any event to signal
        // UI to update just let customer to do it
        orderCustomer.notifyListeners();
    }

    public Iterable<UICustomer> getCustomers() {
        // Returns the internal list itself, not a copy, so callers see later changes.
        return myCustomers;
    }

    public Iterable<UIOrder> getOrders() {
        return myOrders;
    }
}
