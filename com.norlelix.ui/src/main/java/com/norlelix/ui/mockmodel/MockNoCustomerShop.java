/*
 * MockShop variant whose buyers index starts empty and is backed by a local list that addBuyer and
 * removeBuyer change through getItems(). Its orders index returns null items. Both indexes ignore
 * listeners and notifications, so no listener hears of any change.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IBuyers;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;

import java.util.Collection;
import java.util.LinkedList;

public class MockNoCustomerShop extends MockShop {
	private final IBuyers myBuyers;
	private final IOrders myOrders;
	
	
	
	/**
	 * Field initializers run before the constructor body, so the list exists when the anonymous
	 * IBuyers captures it.
	 */
	private final LinkedList<IBuyer>myBuyerItems=new LinkedList<IBuyer>();
	public MockNoCustomerShop() {
		this.myBuyers = new IBuyers() {

			@Override
			public void addResourceStateListener(
					IndexResourceStateListener<IBuyer, IBuyers> listener) {
			}
			@Override
			public void notifyResourceAdded(IBuyer resource) {
			}
			@Override
			public void removeResourceStateListener(
					IndexResourceStateListener<IBuyer, IBuyers> listener) {
			}
			public String getDefaultInclude() {
				return null;
			}
			@Override
			public Collection<IBuyer> getItems() {
				return myBuyerItems;
			}
			@Override
			public void notifyResourceDeleted(IBuyer resource) {
			}
			public String getUrl() {
				return null;
			}

		};
			


		this.myOrders = new IOrders() {

			@Override
			public void addResourceStateListener(
					IndexResourceStateListener<IOrder, IOrders> listener) {
			}
			@Override
			public void notifyResourceAdded(IOrder resource) {
				
			}
			@Override
			public void removeResourceStateListener(
					IndexResourceStateListener<IOrder, IOrders> listener) {
			}
			public String getDefaultInclude() {
				return null;
			}
			@Override
			public Collection<IOrder> getItems() {
				// Orders are null here, not an empty collection.
				return null;
			}
			@Override
			public void notifyResourceDeleted(IOrder resource) {
			}
			public String getUrl() {
				return null;
			}
			
		};
	}

	@Override
	public IOrders getOrders() {
		return myOrders;
	}

	@Override
	public IBuyers getBuyers() {
		return myBuyers;
	}
	public void addBuyer(IBuyer buyer) {
		// Relies on getItems() returning the live backing list, so the change shows up through
		// getBuyers().
		myBuyers.getItems().add(buyer);
	}
	public void removeBuyer(IBuyer buyer) {
		myBuyers.getItems().remove(buyer);
	}
	

}
