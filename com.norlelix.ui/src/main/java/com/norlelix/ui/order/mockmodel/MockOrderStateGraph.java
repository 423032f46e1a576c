/*
 * Defines a fixed chain of states: Order passed → Validation → Deliverer out → In Delivery →
 * Delivered, with Delivered having no next state.
 */
package com.norlelix.ui.order.mockmodel;

public class MockOrderStateGraph
{
	public final static MockOrderStateDescriptor STARTED;
	/**
	 * COMPLETED is set here, before the static block runs in text order, so STARTED can refer to
	 * it.
	 */
	public final static MockOrderStateDescriptor COMPLETED = new MockOrderStateDescriptor( "Delivered", "", null );
	public final static MockOrderStateDescriptor DELIVERER_OUT;
	public final static MockOrderStateDescriptor VALIDATION;
	public final static MockOrderStateDescriptor PASSED;
	
	static
	{
		// Each descriptor needs its next state already built, so the chain is created from the end
		// backward.
		STARTED = new MockOrderStateDescriptor( "In Delivery", "Delivery at {0,time,short}", COMPLETED );
		DELIVERER_OUT = new MockOrderStateDescriptor( "Deliverer out", "", STARTED );
		VALIDATION = new MockOrderStateDescriptor( "Validation", "", DELIVERER_OUT );
		PASSED = new MockOrderStateDescriptor( "Order passed", "", VALIDATION );
	}
}
