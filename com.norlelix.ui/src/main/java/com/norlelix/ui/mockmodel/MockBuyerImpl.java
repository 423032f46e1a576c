/*
 * In-memory buyer for UI tests, holding a name, remarks, an address and a mutable order list. Most
 * getters return fixed placeholders or null, and every setter and listener method does nothing, so
 * addOrder is the only way to change it. getOrders builds a new IOrders wrapper on each call over
 * the same live list, so orders added later appear through any wrapper.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IStreet;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IBuyerCreation;
import com.norlelix.util.Address;
import com.norlelix.util.PhoneNumber;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/*
 * For ui-testing purposes only
 */
public class MockBuyerImpl implements IBuyer
{
	private final String myFirstName;
	private final String myLastName;
	
	public MockBuyerImpl(String firstName, String lastName, String city, String street, String remarks)
	{
		// Defaults the postal code to "83007".
		this(firstName, lastName, city, street, "83007",remarks);
	}
	public MockBuyerImpl(String firstName, String lastName, String city, String street, String code, String remarks)
	{
		myFirstName=firstName;
		myLastName=lastName;
		myRemarks=remarks;
		// Built once here; getAddress returns this same instance every time.
		myAddress = new Address();
		myAddress.setCity(city);
		myAddress.setAddress(street);
		myAddress.setPostalCode(code);
	}
	/**
	 * The only mutation; both getOrdersIterator and every getOrders wrapper see the added order.
	 */
	public void addOrder(IOrder order)
	{
		myOrders.add(order);
	}
	private final String myRemarks;
	private final Address myAddress;
	private LinkedList <IOrder>myOrders=new LinkedList<IOrder>();
	@Override
	public Address getAddress() {
		return myAddress;
	}

	@Override
	public PhoneNumber getPhoneNumber() {
		// Each call creates a new PhoneNumber with the same fixed digits.
		return new PhoneNumber("00-12-34-56-78");
	}

	@Override
	public String getFirstName() {
		return myFirstName;
	}
	@Override
	public String getLastName() {
		return myLastName;
	}
	public String getLocale() {
		return null;
	}

	public String getLogin() {
		return null;
	}

	public Iterable<IOrder> getOrdersIterator() {
		return myOrders;
	}

	public String getPassword() {
		return null;
	}

	@Override
	public String getRemarks() {
		
		return myRemarks;
	}

	/**
	 * Reports the buyer as fresh and, below, fully loaded; refresh does nothing.
	 */
	public boolean isStale() {
		return false;
	}

	public boolean isComplete() {
		return true;
	}
	public void refresh() {
	}

	public String getUrl() {
		return "Mock objects have no URL.";
	}

	@Override
	public void notifyResourceStateChanged(IBuyer iBuyer) {
		
	}

	@Override
	public void addResourceStateListener(
			SimpleResourceStateListener<IBuyer> refreshListenerForResource) {
		
	}

	@Override
	public void removeResourceStateListener(
			SimpleResourceStateListener<IBuyer> refreshListenerForResource) {
		
	}

	@Override
	public String getEmail() {
		return "Mock email";
	}

	@Override
	public IOrders getOrders() {
		// The wrapper's items are the buyer's live list, but its notify and listener methods are
		// no-ops, so nothing is told when orders are added.
		return new IOrders() {

			@Override
			public Collection<IOrder> getItems() {
				return myOrders;
			}

			public String getUrl() {
				return "Mock objects have no URL.";
			}

			@Override
			public void notifyResourceAdded(IOrder resource) {
			}

			@Override
			public void notifyResourceDeleted(IOrder resource) {
			}

			public String getDefaultInclude() {
				return "";
			}

			@Override
			public void addResourceStateListener(IndexResourceStateListener<IOrder, IOrders> listener) {				
			}

			@Override
			public void removeResourceStateListener(IndexResourceStateListener<IOrder, IOrders> listener) {				
			}
			
		};
	}

	public String getDefaultInclude() {
		return null;
	}


	/**
	 * Setters discard their values, so edits made through IBuyer never change what the getters
	 * return.
	 */
	public void setAddress(Address value) {
		
	}
	public void setEmail(String value) {		
	}

	public void setFirstName(String value) {	
	}

	public void setLastName(String value) {		
	}

	public void setLocale(String value) {
	}

	public void setLogin(String value) {		
	}

	public void setPassword(String value) {
	}

	public void setPhoneNumber(PhoneNumber value) {
	}
	public void setRemarks(String value) {
	}
	
	/**
	 * Creation data and the detailed address parts all read as absent (null).
	 */
	@Override
	public IBuyerCreation getResourceCreation() {
		return null;
	}
	@Override
	public String getBuilding() {
		return null;
	}
	@Override
	public String getCompanyName() {
		return null;
	}
	@Override
	public String getDeliveryZone() {
		return null;
	}
	@Override
	public String getDeliveryInformation() {
		return null;
	}
	@Override
	public String getFloor() {
		return null;
	}
	@Override
	public IStreet getStreet() {
		return null;
	}
	@Override
	public String getCountry() {
		return null;
	}
	@Override
	public String getDoor() {
		return null;
	}

	/**
	 * Extra fields are null rather than an empty map.
	 */
	public Map<String, String> getExtraFields() {
		return null;
	}

}
