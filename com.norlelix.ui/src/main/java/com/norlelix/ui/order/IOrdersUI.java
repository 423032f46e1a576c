/*
 * Contract for the orders view. It exposes its SWT composite, selects and scrolls to orders, shows
 * an order zoomed or in detail, updates displayed customer data, and accepts a login result as
 * input. Callers can also register customer-activation and order-seen listeners.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.CustomerActivationListener;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.login.model.LoginResult;

import org.eclipse.swt.widgets.Composite;

public interface IOrdersUI extends InputListenersSupplier {

	public Composite asComposite();

	public void setCustomerActivationListener(CustomerActivationListener customerActivationListener);

	public void selectOrder(IOrder order, boolean scrollVisible);
	
	public Runnable showEarliestOrder(EarliestOrderFinder finder);

	public void setOrderSeenListener(SelectionListener listener);

	public void updateCustomer(IBuyer affectedBuyer);

	public void showZoomed(IOrder orderToShow, IOrder selectedOrder);

	public void showDetails(IOrder orderToShow, IOrder selectedOrder);

	public void showZoomNotDetails(boolean addOrder);

	public boolean forceFocus();

	public void setInput(LoginResult loginResult);

}
