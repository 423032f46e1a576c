/*
 * Holds an in-memory customer for the order UI. The four text setters notify registered listeners,
 * while adding or removing orders notifies no one. Listener registration is strict: adding a
 * listener twice, or removing one that is not registered, prints the message and throws a
 * RuntimeException.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UICustomerListener;
import com.norlelix.ui.order.model.UIOrder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

public class MockCustomer 
	implements UICustomer
{
	private Date myCreated;
	private String myStreet;
	private String myCity;
	private String myName;
	private String myRemarks;
	private BigDecimal myTotals;
	private LinkedList<UIOrder> myOrders;
	private final LinkedList<UICustomerListener> myListeners = new LinkedList<UICustomerListener>();

	public MockCustomer( String street, String city, String name, String remarks, int cents )
	{
		// The creation time is reported later as the last order date and is never updated.
		myCreated = new Date();
		myStreet = street;
		myCity = city;
		myName = name;
		myRemarks = remarks;
		// The amount is built from cents with scale 2, so 1250 becomes 12.50. It is fixed here and
		// does not follow the orders list.
		myTotals = new BigDecimal(BigInteger.valueOf( cents ), 2 );
		myOrders = new LinkedList<UIOrder>();
	}

	@Override
	public String getStreetAddress(){
		return myStreet;
	}
	
	public void setStreetAddress( String streetAddress ){
		this.myStreet = streetAddress;
		notifyListeners();
	}
	
	@Override
	public String getCity(){
		return myCity;
	}
	
	public void setCity( String city ){
		this.myCity = city;
		notifyListeners();
	}
	
	@Override
	public String getFullName(){
		return myName;
	}
	
	public void setFullName( String fullName ){
		this.myName = fullName;
		notifyListeners();
	}
	
	@Override
	public String getRemarks(){
		return myRemarks;
	}
	
	public void setRemarks( String remarks ){
		this.myRemarks = remarks;
		notifyListeners();
	}
	
	@Override
	public int getTotalOrdersCount()
	{
		// The count comes from the live orders list, unlike getTotalOrdersAmount, which stays at
		// the constructor value.
		return myOrders.size();
	}
	
	@Override
	public BigDecimal getTotalOrdersAmount(){
		return myTotals;
	}
	
	@Override
	public Date getLastOrderDate()
	{
		return myCreated;
	}

	public void addOrder(UIOrder order)
	{
		myOrders.add( order );
	}
	
	
	public void removeOrder(UIOrder order)
	{
		myOrders.remove( order );
	}
	
	public UIOrder[] getOrders()
	{
		// Both getOrders and getOrdersCollection return new containers, so callers cannot change
		// myOrders through them.
		return myOrders.toArray( new UIOrder[myOrders.size()] );
	}
	
	@Override
	public Collection<UIOrder> getOrdersCollection()
	{
		return new LinkedList<UIOrder>( myOrders );
	}

	private void processError(String message)
	{
		System.err.println( message );
		// Writes the message to standard error before throwing, so the failure stays visible even
		// if a caller catches the exception.
		throw new RuntimeException( message );
	}
	
	@Override
	public void addListener( UICustomerListener customerlistener )
	{
		if ( myListeners.contains( customerlistener ) ) {
			processError( "MockCustomer.addListener - listener already exists");
		}
		
		myListeners.add( customerlistener );
	}

	@Override
	public void removeListener( UICustomerListener customerlistener )
	{
		if ( myListeners.contains( customerlistener ) == false ) {
			processError( "MockCustomer.removeListener - listener does not exist" );
		}
		myListeners.remove( customerlistener );
	}
	
	/**
	 * Listeners are called in the order they were registered, each receiving this customer.
	 */
	public void notifyListeners()
	{
		for ( UICustomerListener listener: myListeners ) {
			listener.onCustomerUpdated( this );
		}
	}
}
