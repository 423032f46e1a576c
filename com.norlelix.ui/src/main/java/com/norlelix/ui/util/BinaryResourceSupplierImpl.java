/*
 * Supplies binary resources through the shared ResourceService. Reads pass straight through to the
 * service. Creation targets the binary resources of the shop given at construction.
 */
package com.norlelix.ui.util;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.BinaryResourceOperationListener;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;
import com.norlelix.resourcefw.service.ResourceService;

public class BinaryResourceSupplierImpl implements BinaryResourceSupplier {
    private static final long serialVersionUID = 1L;
    
    private final IShop myShop;
    
    public BinaryResourceSupplierImpl(IShop shop) {
        myShop = shop;
    }

    @Override
    public void read(IBinaryResource resource, BinaryResourceOperationListener listener) {
        // The shop plays no part in reads.
        ResourceService.getInstance().read(resource, listener);
    }

    @Override
    public IBinaryResourceCreation create() {
        // The service's result is cast, so any other returned type fails here with a
        // ClassCastException.
        return (IBinaryResourceCreation) ResourceService.getInstance().createResourceData(myShop.getBinaryResources());
    }
}
