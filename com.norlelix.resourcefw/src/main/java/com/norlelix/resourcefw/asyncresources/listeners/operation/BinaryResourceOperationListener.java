/*
 * Operation listener for binary resources; subclasses override only the callbacks they need.
 */
package com.norlelix.resourcefw.asyncresources.listeners.operation;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;

public abstract class BinaryResourceOperationListener extends OperationListener<IBinaryResource>
{
}
