/*
 * Serializable contract for reading a binary resource, with the outcome reported to a listener,
 * and for starting the creation of a new binary resource.
 */
package com.norlelix.ui.util;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.listeners.operation.BinaryResourceOperationListener;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;

import java.io.Serializable;

public interface BinaryResourceSupplier extends Serializable {
    void read(IBinaryResource resource, BinaryResourceOperationListener listener);

    IBinaryResourceCreation create();
}
