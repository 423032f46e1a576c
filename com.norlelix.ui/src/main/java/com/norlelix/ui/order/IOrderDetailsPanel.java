/*
 * Contract for a panel showing one order of a shop: it takes input through setInput, refreshes
 * customer data, receives function-key presses and exposes its SWT control.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.CustomerActivationListener;

import org.eclipse.swt.widgets.Control;

public interface IOrderDetailsPanel {

	public IOrder getOrder();
	public void setInput(IShop shop, IOrder order);
	public void updateCustomer();
	public void setCustomerActivationListener(CustomerActivationListener customerActivationListener);
	public void functionKeyPressed(int i);
	public Control asControl();

}
