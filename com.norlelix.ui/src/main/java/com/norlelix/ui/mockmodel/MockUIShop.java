/*
 * Fills the inherited shop with mock customers and orders, then runs the scenario whose number is
 * typed into a startup dialog, so the UI can be watched reacting to changes. Every scenario first
 * builds its initial customers at once, then queues callbacks 5 seconds apart through
 * Display.timerExec. These callbacks run later, one at a time on the UI thread, and share
 * myCounter, which each setup assigns after queueing so the first callback starts from that value.
 * myInitialCustomers gives the callbacks the customers that were built first.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.ui.order.mockmodel.MockCustomer;
import com.norlelix.ui.order.mockmodel.MockOrder;
import com.norlelix.ui.order.mockmodel.MockOrderItem;
import com.norlelix.ui.order.mockmodel.TestData;
import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Test UI shop object that allows updates in UI
 */
public class MockUIShop extends UIShopImpl {
    private final TestData myTestData = new TestData();
    private int myCounter;
    private static final int INITIAL_CUSTOMERS = 10;
    /**
     * Customers built before any timer fires, indexed 0 to 9 in creation order; only the static
     * and scenario-6 setups fill it.
     */
    private UICustomer[] myInitialCustomers;

    public MockUIShop() {
        // Display.getCurrent() returns null off the UI thread, so the shop must be constructed on
        // it.
        InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Shop mock initialization", "Enter number of desired action:\n" + "1 - static dataset (default)\n" + "2 - add customers\n" + "3 - update customers\n" + "4 - remove customers\n" + "5 - add customers without orders - to test customer activation from tray\n" + "6 - initially customers without orders - then add orders\n", "1", null);
        // Cancelling, or entering anything other than 2 to 6, gives the static dataset.
        if (dlg.open() == Window.OK) {
            if ("2".equals(dlg.getValue())) {
                initializeForAddCustomers();
            } else if ("3".equals(dlg.getValue())) {
                initializeForUpdateCustomers();
            } else if ("4".equals(dlg.getValue())) {
                initializeForRemoveCustomers();
            } else if ("5".equals(dlg.getValue())) {
                initializeForAddCustomersWithoutOrders();
            } else if ("6".equals(dlg.getValue())) {
                initializeForAddOrdersToCustomersWithoutOrders();
            } else {
                initializeAsStaticDataset();
            }
        } else {
            initializeAsStaticDataset();
        }
    }

    private void initializeForAddCustomers() {
        // initialize with static dataset
        initializeAsStaticDataset();
        // add several customers with orders
        for (int i = 0; i < 5; i++) {
            // Delays are 5, 10, 15, 20 and 25 seconds.
            Display.getCurrent().timerExec(5000 * (i + 1), new Runnable() {
                public void run() {
                    myCounter++;

                    MockCustomer customer = chooseCustomer(myCounter);
                    addCustomer(customer);

                    // With myCounter starting at 10, the first callback makes it 11, picks a
                    // customer with remarks and gives it 11 % 10 + 1 = 2 orders; the fifth reaches
                    // 15 and adds 6.
                    for (int j = 0; j < myCounter % 10 + 1; j++) {
                        UIOrder order = myTestData.createOrderWithHistory(customer, 1 + j % 4, 1 + myCounter % 8);
                        addOrder(order);
                    }

                }
            });

        }
        // the timers run later, continuing after the initial customers
        myCounter = INITIAL_CUSTOMERS;
    }

    /**
     * Same timing and customer choice as the add-customers scenario, but the new customers get no
     * orders.
     */
    private void initializeForAddCustomersWithoutOrders() {
        // initialize with static dataset
        initializeAsStaticDataset();
        // add several customers without orders
        for (int i = 0; i < 5; i++) {
            Display.getCurrent().timerExec(5000 * (i + 1), new Runnable() {
                public void run() {
                    myCounter++;

                    MockCustomer customer = chooseCustomer(myCounter);
                    addCustomer(customer);
                }
            });

        }
        // the timers run later, continuing after the initial customers
        myCounter = INITIAL_CUSTOMERS;
    }

    private void initializeForUpdateCustomers() {
        // initialize with static dataset
        initializeAsStaticDataset();
        // update the initial customers one by one
        for (int i = 0; i < INITIAL_CUSTOMERS; i++) {
            Display.getCurrent().timerExec(5000 * (i + 1), new Runnable() {
                public void run() {
                    MockCustomer customer = (MockCustomer) myInitialCustomers[myCounter];
                    customer.setFullName(customer.getFullName() + " Updated");

                    // myCounter runs 0 to 9 and cycles add order, remove first order, add item to
                    // first order. Customer i started with i % 10 + 1 orders, so customers 1, 4
                    // and 7 (case 1) and 2, 5 and 8 (default) hold at least two, and
                    // getOrders()[0] exists.
                    switch (myCounter % 3) {
                        case 0: {
                            // add order
                            MockOrder order = (MockOrder) myTestData.createOrderWithHistory(customer, 1 + myCounter % 4, 1 + myCounter % 8);
                            addOrder(order);
                            break;
                        }
                        case 1: {
                            // remove order
                            MockOrder order = (MockOrder) customer.getOrders()[0];
                            removeOrder(order);
                            break;
                        }
                        default: {
                            // add order item
                            MockOrder order = (MockOrder) customer.getOrders()[0];
                            order.addOrderItem(new MockOrderItem("Update product", "Update comment"));
                            break;
                        }
                    }

                    // Incremented last because the lines above index with the current value.
                    myCounter++;
                }
            });

        }
        myCounter = 0;
    }

    private void initializeForRemoveCustomers() {
        // initialize with static dataset
        initializeAsStaticDataset();
        // remove the initial customers one by one
        for (int i = 0; i < INITIAL_CUSTOMERS; i++) {
            Display.getCurrent().timerExec(5000 * (i + 1), new Runnable() {
                public void run() {
                    final int CENTER = 5;
                    // remove initial customer
                    if (myCounter < CENTER) {
                        removeCustomer(myInitialCustomers[myCounter + CENTER]);
                    } else {
                        removeCustomer(myInitialCustomers[myCounter - CENTER]);
                    }
                    myCounter++;
                }
            });

        }
        myCounter = 0;
    }

    /**
     * Customer i gets i % 10 + 1 orders, 1 for customer 0 up to 10 for customer 9; orders follow
     * the customer because addCustomer rejects customers that already hold orders and addOrder
     * needs a known customer.
     */
    private void initializeAsStaticDataset() {
        myInitialCustomers = new MockCustomer[INITIAL_CUSTOMERS];

        // add customers with orders
        for (int i = 0; i < INITIAL_CUSTOMERS; i++) {
            MockCustomer customer = chooseCustomer(i);
            myInitialCustomers[i] = customer;
            addCustomer(customer);

            for (int j = 0; j < i % 10 + 1; j++) {
                UIOrder order = myTestData.createOrderWithHistory(customer, 1 + j % 4, 1 + i % 8);
                addOrder(order);
            }
        }
    }

    private void initializeForAddOrdersToCustomersWithoutOrders() {
        myInitialCustomers = new MockCustomer[INITIAL_CUSTOMERS];
        // add customers without orders
        for (int i = 0; i < INITIAL_CUSTOMERS; i++) {
            MockCustomer customer = chooseCustomer(i);
            myInitialCustomers[i] = customer;
            addCustomer(customer);
        }

        // Each of the 100 callbacks adds one order; myCounter / 10 sends counters 0-9 to customer
        // 0 and 90-99 to customer 9, so every customer ends with ten orders, the last after 500
        // seconds.
        for (int i = 0; i < 100; i++) {
            Display.getCurrent().timerExec(5000 * (i + 1), new Runnable() {
                public void run() {
                    UIOrder order = myTestData.createOrderWithHistory(myInitialCustomers[myCounter / 10], 1 + myCounter % 4, 1 + myCounter % 8);
                    addOrder(order);
                    myCounter++;
                }
            });
        }
        myCounter = 0;
    }

    private MockCustomer chooseCustomer(int i) {
        // Even numbers pick a customer without remarks, odd ones a customer with remarks.
        if (i % 2 == 0) {
            return (MockCustomer) myTestData.getCustomerNoRemarks();
        } else {
            return (MockCustomer) myTestData.getCustomerWithRemarks();
        }
    }
}
