package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;

/**
 * Factory which provides orders, based on specified arguments.
 * 
 */
public class TestData {

    /**
     * Last customer id.
     */
    private static int ourCounter = 0;

    /**
     * Create single customer.
     * 
     * @return customer
     */
    public UICustomer getCustomerWithRemarks() {
        // The static counter is shared by all TestData instances and both customer getters, so
        // names stay distinct, e.g. "Paul Martin (1)" and then "Marc Dupont (2)".
        return new MockCustomer("17 rue des Lilas",
                "Nice",
                "Paul Martin (" + (++ourCounter) + ")",
                "Building 2 - code A3131",
                543);
    }

    /**
     * Create single customer.
     * 
     * @param name
     *            name of customer
     * @return customer
     */
    public MockCustomer createCustomer(String name) {
        return new MockCustomer("11, Some Street", "Paris", name,
                "", 120);
    }

    /**
     * Create single customer.
     * 
     * @return customer
     */
    public UICustomer getCustomerNoRemarks() {
        return new MockCustomer("23, bd des Fleurs",
                "Paris",
                "Marc Dupont (" + (++ourCounter) + ")",
                "", // no remarks
                765);
    }

    /**
     * Add specified number of order items to specified order.
     * 
     * @param order
     *            order to which add items
     * @param items
     *            number of items
     */
    private void addOrderItems(MockOrder order, int items) {
        for (int i = 0; i < items; i++) {
            // Even indexes get an empty comment and odd ones get "Comment" plus the index, e.g. 3
            // items give Product-0 with "", Product-1 with "Comment1" and Product-2 with "".
            order.addOrderItem(new MockOrderItem("Product-" + i, (i % 2 == 0) ? "" : "Comment"
                    + i));
        }
    }

    /**
     * Create order for specified customer with specified number of items.
     * 
     * @param customer
     *            customer
     * @return order
     */
    public UIOrder createOrder(UICustomer customer,
            int items) {
        MockOrder result = new MockOrder(customer);
        // Zero or a negative count adds no items.
        addOrderItems(result, items);
        return result;
    }

    /**
     * Create order with given history for specified customer with specified number of items.
     * 
     * @param customer
     *            customer
     * @return order
     */
    public UIOrder createOrderWithHistory(UICustomer customer,
            int items,
            int historyLength) {

        // Variants list
        MockOrderStateDescriptor[] variants = new MockOrderStateDescriptor[] {
                MockOrderStateGraph.PASSED,
                MockOrderStateGraph.VALIDATION,
                MockOrderStateGraph.DELIVERER_OUT,
                MockOrderStateGraph.STARTED
        };

        // Generate history
        MockOrderStateDescriptor[] history = new MockOrderStateDescriptor[historyLength];
        // History cycles through the variants in order, e.g. a length of 6 gives PASSED,
        // VALIDATION, DELIVERER_OUT, STARTED, PASSED, VALIDATION. A length of 0 gives an empty
        // history, and a negative length throws when the array is created.
        for (int i = 0; i < historyLength; i++) {
            history[i] = variants[i % variants.length];
        }

        // Create order
        MockOrder result = new MockOrder(customer, history);
        addOrderItems(result, items);
        return result;
    }
}
