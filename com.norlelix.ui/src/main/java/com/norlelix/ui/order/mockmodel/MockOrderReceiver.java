/*
 * Defines a callback that receives an IOrder to inject.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.resourcefw.asyncresources.IOrder;

public interface MockOrderReceiver
{
	void injectOrder(IOrder order);
}
