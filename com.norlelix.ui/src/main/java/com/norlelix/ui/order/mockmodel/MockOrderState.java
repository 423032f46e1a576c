/*
 * Records when an order entered a state and sets its deadline 45 minutes later. The time is taken
 * once, in the constructor.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UIOrderState;
import com.norlelix.ui.order.model.UIOrderStateDescriptor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MockOrderState implements UIOrderState
{
	private final UIOrderStateDescriptor myDescriptor;
	private final Date myWasEntered;
	private final Date myDeadline;
	
	public MockOrderState( UIOrderStateDescriptor descriptor )
	{
		myDescriptor = descriptor;
		myWasEntered = new Date();
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTime( myWasEntered );
		// For example, entered at 12:00 gives a deadline of 12:45.
		calendar.add( Calendar.MINUTE, 45 );
		
		myDeadline = calendar.getTime();
	}

	@Override
	public UIOrderStateDescriptor getDescriptor(){
		return myDescriptor;
	}
	
	@Override
	public Date getDeadLine(){
		return myDeadline;
	}
	
	@Override
	public Date getWasEntered(){
		return myWasEntered;
	}

	@Override
	public String formatWithDeadline()
	{
		// The text comes from the descriptor's format, applied to this state's deadline.
		return getDescriptor().formatWithDeadline( getDeadLine() );
	}
	
}
