/*
 * Keeps an order's states as a list that can only grow. The newest state counts as the current
 * one, and callers read it either by index or as a copied array.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UIOrderHistory;
import com.norlelix.ui.order.model.UIOrderState;

import java.util.ArrayList;
import java.util.List;

public class MockOrderHistory 
implements UIOrderHistory
{
	private final List<UIOrderState> myStates;
	public MockOrderHistory( MockOrderState initialState )
	{
		myStates = new ArrayList<UIOrderState>();
		addState( initialState );
	}
	
	/**
	 * An empty array leaves the history with no states.
	 */
	public MockOrderHistory( MockOrderStateDescriptor[] stateDescriptors )
	{
		myStates = new ArrayList<UIOrderState>();
		
		for ( MockOrderStateDescriptor stateDescriptor: stateDescriptors ) {
			addState( new MockOrderState( stateDescriptor ) );
		}
	}
	
	public void addState( MockOrderState state )
	{
		myStates.add( state );
	}
	
	@Override
	public UIOrderState[] copyStates(){
		return myStates.toArray( new UIOrderState[myStates.size()] );
	}
	
	@Override
	public int getStatesCount(){
		return myStates.size();
	}
	
	@Override
	public UIOrderState getStateAt( int index ){
		return myStates.get( index );
	}

	@Override
	public UIOrderState getCurrentState(){
		// The current state is the last one added. With no states, the index is −1 and
		// ArrayList.get throws IndexOutOfBoundsException.
		return myStates.get( getStatesCount() - 1 );
	}
}
