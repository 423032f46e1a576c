package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.service.ResourceService;

public class LiveOrdersFilterForBuyer implements ILiveOrdersFilter {

    private final IBuyer myBuyer;

    /**
     * Creates a LiveOrdersFilter that reads all orders related to the given buyer.
     * 
     * @param buyer the buyer
     */
    public LiveOrdersFilterForBuyer(IBuyer buyer) {
        myBuyer = buyer;
    }

    /**
     * The shop argument is not used; orders come from the buyer given to the constructor.
     */
    public void read(IShop shop, String include, OrdersOperationListener readListener) {
        // The buyer must not be null and must have an orders resource.
        ResourceService.getInstance()
                .read(myBuyer.getOrders(), include, readListener);
    }

}
