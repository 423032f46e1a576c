/*
 * Supplies order attribute declarations and stores values for a workflow state, using test data.
 * It either returns every declaration of the shop or two fixed time attributes, and it replaces
 * any value set for "delivery_method".
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.model.datatypes.StringAttributeDeclarationType;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.service.WorkflowActionSupport;

import java.util.HashSet;
import java.util.Set;

public class MockWorkflowActionSupport
extends WorkflowActionSupport
{
	private boolean myUseAllShopDeclarations;
	private IShop myShop;
	
	public MockWorkflowActionSupport( IShop shop, IWorkflowState workflowState, boolean useAllShopDeclarations )
	{
		super( workflowState );
		
		myShop = shop;
		myUseAllShopDeclarations = useAllShopDeclarations;
	}
	
	@Override
	public Set<OrderAttributeDeclaration> getAttributesToEnter( IOrder order )
	{
		HashSet<OrderAttributeDeclaration> declarations = new HashSet<OrderAttributeDeclaration>();
		
		// With the flag set, every declaration of the shop is returned and the fixed pair below is
		// skipped.
		if ( myUseAllShopDeclarations ) {
			for ( OrderAttributeDeclaration declaration: myShop.getOrderAttributeDeclarations().getItems() )
			{
				declarations.add( declaration );
			}
			
			return declarations;
		}
		
		// Two string declarations of type "time", differing in name, label and the final boolean.
		// A new set is built on each call.
		declarations.add( new OrderAttributeDeclaration( "mock_delivery_time", new StringAttributeDeclarationType( "time" ), "Mock delivery time", false ) );
		declarations.add( new OrderAttributeDeclaration( "mock_delivery_time_2", new StringAttributeDeclarationType( "time" ), "Mock delivery time (2)", true ) );
		
		return declarations;
	}
	
	@Override
	public void setValue( OrderAttributeDeclaration attribute, final Object value )
	{
		Object finalvalue = value;
		// Any value for "delivery_method" is stored as "Post"; other attributes keep the value
		// they were given.
		if ( "delivery_method".equals( attribute.getName() ) ) {
			finalvalue = "Post";
		}
		super.setValue( attribute, finalvalue );
	}
	
	
	
	
}
