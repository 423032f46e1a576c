/*
 * Describes an order state with a name, a deadline format and at most one next state.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UIOrderStateDescriptor;

import java.text.MessageFormat;
import java.util.Date;

public class MockOrderStateDescriptor 
	implements UIOrderStateDescriptor
{
	private final UIOrderStateDescriptor[] myTransitions;
	private final String myName;
	private final String myDeadlineFormat;

	public MockOrderStateDescriptor( String name, String format, UIOrderStateDescriptor theOnlyTransition )
	{
		myName = name;
		myDeadlineFormat = format;
		// A null transition gives the shared EMPTY_ARRAY, so getTransitionsCount is always 0 or 1.
		myTransitions = theOnlyTransition == null? EMPTY_ARRAY: new UIOrderStateDescriptor[] {theOnlyTransition};
	}

	@Override
	public UIOrderStateDescriptor[] copyTransitions(){
		// Returns the array held in the field, not a new one.
		return myTransitions;
	}
	
	@Override
	public UIOrderStateDescriptor getTransitionAt( int index ){
		return myTransitions[index];
	}
	
	@Override
	public int getTransitionsCount(){
		return myTransitions.length;
	}

	@Override
	public String getStateName(){
		return myName;
	}

	@Override
	public String formatWithDeadline( Date deadline )
	{
		// The deadline becomes argument {0}. For example, "Delivery at {0,time,short}" inserts the
		// deadline's short time, and an empty format gives an empty string.
		return MessageFormat.format( myDeadlineFormat, deadline );
	}
	
}
