/*
 * Holds an in-memory order with a customer, a state history and a list of items. Each instance
 * gets the next number from a static counter. Item changes first notify every listener that the
 * order was updated, then report the specific item. Listener registration throws on a duplicate
 * add or an unknown remove.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UICustomer;
import com.norlelix.ui.order.model.UIOrder;
import com.norlelix.ui.order.model.UIOrderHistory;
import com.norlelix.ui.order.model.UIOrderItem;
import com.norlelix.ui.order.model.UIOrderListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MockOrder 
implements UIOrder
{
	/**
	 * The counter is shared by all instances, so orders are numbered 1, 2, 3 in the order they are
	 * built.
	 */
	private static int ourInstancesCount = 0;
	private UICustomer myCustomer;
	private UIOrderHistory myHistory;
	private final int myOrderNumber;
	
	private List<UIOrderItem> myItems;

	private final LinkedList<UIOrderListener> myListeners = new LinkedList<UIOrderListener>();
	
	
	public MockOrder( UICustomer customer )
	{
		// Constructors without a history start the order in MockOrderStateGraph.STARTED. Every
		// constructor chains to the one taking a history, where the number is assigned.
		this( customer, MockOrderStateGraph.STARTED );
	}
	
	public MockOrder( UICustomer customer, MockOrderStateDescriptor initialStateDescriptor )
	{
		this( customer, new MockOrderHistory( new MockOrderState( initialStateDescriptor ) ) );
	}
	
	public MockOrder( UICustomer customer, MockOrderStateDescriptor[] stateDescriptors )
	{
		this( customer, new MockOrderHistory( stateDescriptors ) );
	}
	
	public MockOrder( UICustomer customer, UIOrderHistory history )
	{
		myOrderNumber = ++ourInstancesCount;
		
		myCustomer = customer;
		myHistory = history;
		myItems = new ArrayList<UIOrderItem>();
	}
	
	
	public void addOrderItem( UIOrderItem orderItem )
	{
		myItems.add( orderItem );
		// Listeners get onOrderUpdated first, then the item-specific callback, so each change
		// reaches them twice.
		notifyListeners();
		for ( UIOrderListener listener: myListeners ) {
			listener.onOrderItemCreated( orderItem );
		}
	}
	
	public void removeOrderItem( UIOrderItem orderItem )
	{
		myItems.remove( orderItem );
		notifyListeners();
		for ( UIOrderListener listener: myListeners ) {
			listener.onOrderItemDeleted( orderItem );
		}
	}

	@Override
	public UICustomer getCustomer(){
		return this.myCustomer;
	}
	
	@Override
	public UIOrderHistory getHistory(){
		return this.myHistory;
	}
	
	@Override
	public int getOrderNumber(){
		return myOrderNumber;
	}
	
	@Override
	public BigDecimal getTotalMonetaryAmount()
	{
		// Sums each item's amount starting from zero; an empty order gives 0. For example, three
		// MockOrderItems give 3 × 42.31 = 126.93.
		BigDecimal result = BigDecimal.ZERO;
		
		for ( UIOrderItem next: this.myItems ) {
			result = result.add( next.getMonetaryAmount() );
		}
		
		return result;
	}
	
	@Override
	public UIOrderItem[] copyItems()
	{
		return myItems.toArray( new UIOrderItem[ myItems.size() ] );
	}

	@Override
	public UIOrderItem getItemAt( int index )
	{
		return myItems.get( index );
	}

	@Override
	public int getItemsCount(){
		return myItems.size();
	}

	/**
	 * Copies the customer and history references, and the item references into a new list. The
	 * order number stays the same, and no listener is notified.
	 */
	public void copyFrom( UIOrder source )
	{
		this.myCustomer = source.getCustomer();
		this.myHistory = source.getHistory();
		
		this.myItems = new ArrayList<UIOrderItem>();
		for ( UIOrderItem item: source.copyItems() ) {
			myItems.add( item );
		}
	}

	@Override
	public Collection<UIOrderItem> getOrderItems()
	{
		// Unlike copyItems, this returns the internal list itself.
		return myItems;
	}

	public void notifyListeners()
	{
		for ( UIOrderListener listener: myListeners ) {
			listener.onOrderUpdated( this );
		}
	}
	

	@Override
	public void addListener( UIOrderListener orderListener )
	{
		if ( myListeners.contains( orderListener ) ) {
			error( "MockOrder.addListener - listener already exists" );
		}
		
		myListeners.add( orderListener );
	}

	@Override
	public void removeListener( UIOrderListener orderListener )
	{
		if ( myListeners.contains( orderListener ) == false ) {
			error( "MockOrder.removeListener - listener does not exist" );
		}
		
		myListeners.remove( orderListener );
	}
	
	private void error( String message )
	{
		System.err.println( message );
		throw new RuntimeException( message ); 
	}
	
}
