package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.order.model.OrderUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

/**
 * Totals cover only the orders counted below; count, amount and date are set once in the
 * constructor and never change afterwards.
 */
public class CustomerTotals {

    private int myTotalOrdersCount;

    private BigDecimal myTotalAmount = BigDecimal.ZERO;

    private Date myLastOrderDate;

    /**
     * Creates a sum of all orders, belonging to the given buyer.
     * 
     * @param buyer the buyer
     */
    public CustomerTotals(IBuyer buyer) {
        // A null buyer or a buyer without an orders resource gives empty totals: count 0, amount
        // zero, date null.
        this(buyer == null ? null : buyer.getOrders() == null ? null : buyer.getOrders()
                .getItems());
    }

    /**
     * Creates a sum of all orders, belonging to the given collection.
     * 
     * @param orders the collection
     */
    public CustomerTotals(Iterable<IOrder> orders) {
        if (orders == null)
            return;

        for (Iterator<IOrder> iterator = orders.iterator(); iterator.hasNext();) {
            IOrder order = iterator.next();

            // Only orders with a successful (or undecided) workflow state are counted:
            if (order.getWorkflowState() == null
                    || (order.getWorkflowState().isSuccessful() != null && order.getWorkflowState().isSuccessful() != true)) {
                continue;
            }

            myTotalOrdersCount++; // increase order count

            BigDecimal orderAmount = OrderUtil.getTotalMonetaryAmount(order);
            // BigDecimal.add throws on null, so every counted order must yield an amount.
            myTotalAmount = myTotalAmount.add(orderAmount);

            Date creationDate = OrderUtil.getCreationDate(order);
            // Holds the date of the last counted order in iteration order; dates are not compared.
            myLastOrderDate = creationDate;

        }

    }

    public BigDecimal getTotalOrdersAmount() {
        return myTotalAmount;
    }

    public int getTotalOrdersCount() {
        return myTotalOrdersCount;
    }

    public Date getLastOrderDate() {
        return myLastOrderDate;
    }

}
