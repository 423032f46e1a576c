/*
 * Eagerly created singleton that builds one fixed set of mock data when the class initializes: a
 * small delivery workflow graph, one buyer and 14 orders. Each order gets its own generated
 * current state with generated next states. Every state is created through
 * createMockWorkflowState, which records it, and the full list is passed to
 * MockWorkflowStateUtil.initialize once the constructor has finished building. Orders and buyers
 * are exposed as iterables over the internal lists.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.ui.order.OrdersUIWithZoom;
import com.norlelix.ui.order.mockmodel.MockOrderReceiver;
import com.norlelix.ui.order.mockmodel.MockWorkflowStateReceiver;
import com.norlelix.ui.order.mockmodel.MockWorkflowStateUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedList;

public class MockInstancesInjecter {
	private static MockInstancesInjecter ourInstance = new MockInstancesInjecter();

	private LinkedList <IOrder> myMockOrders = new LinkedList<IOrder>();
	private LinkedList <IBuyer> myMockBuyers = new LinkedList<IBuyer>();
	private LinkedList <IWorkflowState> myMockStates = new LinkedList<IWorkflowState>();
	private IOrder myOrderInDelivery;
	private IOrder myOrderNew;

	public static MockInstancesInjecter getInstance() {
		return ourInstance;	
	}
	/**
	 * Parallel arrays: the name at index a is paired with the value at index a.
	 */
	private String[] myAttrNames = new String[]{"Delivery method","Expected delivery","Test name #1","Test name #2","Test name #3xxxx","Test name #4xxxx"};
	private String[] myAttrValues = new String[]{"shop pick-up","13:00","Test value #1","Test value #2","Test value #3xxxx","Test value #4xxxx"};

	private MockInstancesInjecter() {
		MockWorkflowStateImpl stateNewOrder= createMockWorkflowState("New order", false, null);
		MockWorkflowStateImpl stateInDelivery= createMockWorkflowState("In delivery", false,stateNewOrder);
		MockWorkflowStateImpl stateDelivered= createMockWorkflowState("Delivered", true, stateInDelivery);
		MockWorkflowStateImpl stateDeliveryFailed= createMockWorkflowState("Delivery failed", false, stateInDelivery);
		MockWorkflowStateImpl stateInDeliveryExt = createMockWorkflowState("In delivery ext.", false, stateInDelivery);
		// Set after creation because the extended in-delivery state did not exist yet when the
		// new-order state was made.
		stateNewOrder.setParent(stateInDeliveryExt);
		// Resulting graph: New order leads to In delivery or In delivery ext.; both lead to
		// Delivered or Delivery failed, and ext. can also return to In delivery. Only Delivered is
		// marked successful.
		stateInDelivery.addPossibleNextState(stateDelivered);
		stateInDelivery.addPossibleNextState(stateDeliveryFailed);
		stateInDeliveryExt.addPossibleNextState(stateDelivered);
		stateInDeliveryExt.addPossibleNextState(stateDeliveryFailed);
		stateInDeliveryExt.addPossibleNextState(stateInDelivery);
		stateNewOrder.addPossibleNextState(stateInDelivery);
		stateNewOrder.addPossibleNextState(stateInDeliveryExt);
		MockBuyerImpl buyer = new MockBuyerImpl("Sample-long-long-first-name","Jane", "Mock city", "Mock street, Mock house", "83009", "NOT very nice client\nShe has NOT our discount card...\n0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789");
		myMockBuyers.add(buyer);
		// getNow returns a fresh Calendar on each call, so shifting one date leaves the others
		// unchanged.
		Calendar twoDaysAgo = getNow();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		Calendar yesterday = getNow();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar threeDaysAgo = getNow();
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		// i runs 0..13, giving orders numbered 1 to 14.
		for (int i = 0; i < 14; i ++) {
			MockOrderImpl mo = new MockOrderImpl(buyer, i+1);
			MockWorkflowStateImpl cur =
				createMockWorkflowState("Cur. state #"+i, false, null);
			// 13 - i next states: order 1 gets 13 and order 14 gets none. Odd j is marked
			// successful and j becomes the attribute number.
			for (int j = 0; j < 13-i; j ++)
			{
				MockWorkflowStateImpl nextstate =
					createMockWorkflowState("Next state #"+j, (j%2==1), cur,j);
				cur.addPossibleNextState(nextstate);
			}
			mo.setWorkflowState(cur);
			// i + 1 history entries, all stamped two days ago.
			for (int a = 0; a <= i; a++) {
				mo.addHistoryItem(new MockOrderLog(new Timestamp(twoDaysAgo.getTimeInMillis())));
			}
			// 0, 1 or 2 leading attributes by i % 3, then indices 2 to 4 always. For example, i =
			// 5 gives 5 % 3 = 2, so names 0 to 4 make five attributes.
			for (int a=0;a < i%3; a++) {
				mo.getOrderAttributes().addItem(myAttrNames[a], "string", myAttrValues[a]);
			}
			for (int a=2;a < 5; a++) {
				mo.getOrderAttributes().addItem(myAttrNames[a], "string", myAttrValues[a]);
			}
			myMockOrders.add(mo);
		}
		
		// Receives every state created: 5 graph states + 14 current states + 91 next states (13 +
		// 12 + ... + 0) = 110.
		MockWorkflowStateUtil.initialize(myMockStates);
	}
	private MockWorkflowStateImpl createMockWorkflowState(String name, boolean success, IWorkflowState parent) {
		// Attribute number defaults to 0.
		return createMockWorkflowState(name, success, parent, 0);
	}
	private MockWorkflowStateImpl createMockWorkflowState(String name, boolean success, IWorkflowState parent, int inputOrderActionAttrNumber) {
		MockWorkflowStateImpl res = new MockWorkflowStateImpl(name, success, parent, inputOrderActionAttrNumber);
		myMockStates.add(res);
		return res;
	}
	public IOrder getOrderInDelivery() {
		return myOrderInDelivery;
	}
	public IOrder getOrderNew() {
		return myOrderNew;
	}
	public void injectMockInstancesToOrdersUI(OrdersUIWithZoom ordersUI) {
		
	}
	public void injectMockOrdersToReceiver(MockOrderReceiver receiver) {
		
	}
	public void injectMockWorkflowStatesToReceiver(MockWorkflowStateReceiver receiver) {		
	}
	/**
	 * Returns the live internal list, not a copy.
	 */
	public Iterable<IOrder> getOrders() {
		return myMockOrders;
	}
	public Iterable<IBuyer> getBuyers() {
		return myMockBuyers;
	}
	
	private Calendar getNow() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c;
	}
}
