package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.service.ResourceService;

import java.util.Date;

/**
 * Unlike the buyer filter, this one reads through the shop it is given.
 */
public class LiveOrdersFilterForPeriod implements ILiveOrdersFilter {

    private final Date myBegin;

    private final Date myEnd;

    /**
     * Creates a LiveOrdersFilter that reads all orders in the given period of time.
     * 
     * @param begin the begin of the period
     * @param end the end of the period
     */
    public LiveOrdersFilterForPeriod(Date begin, Date end) {
        myBegin = begin;
        myEnd = end;
    }

    public void read(IShop shop, String include, OrdersOperationListener readListener) {
        // Begin and end are passed through unchanged, including null.
        ResourceService.getInstance()
                .readOrdersForPeriod(shop, myBegin, myEnd, include, readListener);
    }

}
