/*
 * Pushes one buyer's name, email and address to abstract update methods and, unless disabled,
 * keeps that buyer's order totals current. setCustomer sets the displayed values. Each later order
 * change is checked against the current buyer and rebuilds the totals from a fresh LiveOrders
 * query. That query is owned here and disposed when replaced or when the given control is
 * disposed.
 */
package com.norlelix.ui.order;

import com.norlelix.model.IOrderCore;
import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;
import com.norlelix.ui.model.CustomerTotals;
import com.norlelix.ui.model.CustomerUtil;
import com.norlelix.ui.model.ILiveOrdersSyncListener;
import com.norlelix.ui.model.LiveOrders;
import com.norlelix.ui.model.LiveOrdersFilterForBuyer;
import com.norlelix.util.Address;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 * 
 * CustomerDetailsUIHelper is responsible for updating customer details and,
 * optionally, the customer's order totals; subclasses show the values.
 *
 */
public abstract class CustomerDetailsUIHelper {

    private final boolean myShouldUpdateTotals;
	private IShop myShop;
	private IBuyer myCustomer = null;
	private LiveOrders myBuyerOrders;

	protected abstract void updateFullName(String fullName);

	protected abstract void updateEmail(String email);

	protected abstract void updateAddress(Address address);

	protected abstract void updateTotals(CustomerTotals customerTotals);

    public CustomerDetailsUIHelper(final Control disposeProvider) {
        this(disposeProvider, true);
    }

	/**
	 * Ties the LiveOrders lifetime to the control, so the query is released when the widget goes
	 * away even if no other call follows.
	 */
	public CustomerDetailsUIHelper(final Control disposeProvider, boolean shouldUpdateTotals) {
		disposeProvider.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {
				disposeBuyerOrders();
			}
			
		});
		myShouldUpdateTotals = shouldUpdateTotals;
	}
	
	public void setCustomer(IShop shop, IBuyer customer) {
		myShop = shop;
		myCustomer = customer;
		// Without a customer, name and email become empty strings while the address is passed as
		// null.
		updateFullName(getSafeString(hasInput() ? 
				CustomerUtil.getFullName(myCustomer) : null));
		updateAddress(hasInput() ? myCustomer.getAddress() : null);
		updateEmail(getSafeString(hasInput() ? 
				myCustomer.getEmail() : null));
		updateTotals();		
	}
	
	private String getSafeString(String source) {
		return source == null ? "" : source;
	}
	
	public IBuyer getCustomer() {
		return myCustomer;
	}
	
	/**
	 * The three order callbacks all do the same thing: verify the buyer, then rebuild the totals
	 * from scratch, so the order itself never feeds into the totals.
	 */
	public void updateOrder(IOrderCore order) {
		checkOrder(order);
		updateTotals();
	}
	
	public void addOrder(IOrderCore order) {
		checkOrder(order);
		updateTotals();
	}
	
	public void removeOrder(IOrderCore order) {
		checkOrder(order);
		updateTotals();
	}
	
	protected boolean hasInput() {
		if (this.myCustomer != null) {
			return true;			
		} else {
			return false;
		}
	}
	
	/**
	 * Disposes any previous query, then builds one limited to this buyer, including items and
	 * logs. Totals are first reported once synchronization finishes, then again on every order
	 * added or removed. Without a customer, subclasses receive null totals.
	 */
	private void updateTotals() {
        if (!myShouldUpdateTotals) {
            return;
        }
		disposeBuyerOrders();
		if (hasInput()) {
			myBuyerOrders = new LiveOrders(myShop, 
					new LiveOrdersFilterForBuyer(myCustomer),
					"order.(order_items.order_item+order_logs.order_log)");
			myBuyerOrders.synchronize(new ILiveOrdersSyncListener() {
				
				public void synced() {
					updateTotalsWithBuyerOrders();
                    myBuyerOrders.addResourceStateListener(new IndexResourceStateListener<IOrder, IOrders>() {

                        public void onChildAdded(IOrder resource) {
                            updateTotalsWithBuyerOrders();
                        }

                        public void onChildRemoved(IOrder resource) {
                            updateTotalsWithBuyerOrders();
                        }
                    });
				}
			});
			
		} else {
			updateTotals(null);
		}
		
	}
	
	private void updateTotalsWithBuyerOrders() {
		updateTotals(new CustomerTotals(myBuyerOrders.getItems()));
	}

	private void checkOrder(IOrderCore order) {
		// Compares by reference, so a distinct buyer object representing the same person still
		// throws, and with no current customer any order that has a buyer fails.
		if (myCustomer != order.getBuyer()) {
			throw new RuntimeException("Order's buyer: " + order.getBuyer() + 
					", while expected: " + myCustomer);
		}
	}
	
	private void disposeBuyerOrders() {
		if (myBuyerOrders != null) {
			myBuyerOrders.dispose();
			myBuyerOrders = null;
		}
	}
	
}
