package com.norlelix.resourcefw.service;

import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.model.datatypes.WorkflowActionSet;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.impl.Creation;
import com.norlelix.resourcefw.util.AttributeUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Carries out the input_order_attribute actions of the state an order is switched to: which order
 * attributes to ask for, and their entered values written into the order's creation.
 */
public class WorkflowActionSupport
{
	private static final String INPUT_ORDER_ATTRIBUTE = "input_order_attribute";

	private final IWorkflowState myState;
	private final Map<OrderAttributeDeclaration, Object> myValues = new LinkedHashMap<OrderAttributeDeclaration, Object>();

	public WorkflowActionSupport(IWorkflowState state)
	{
		myState = state;
	}

	/** The shop's declarations of the attributes the state's actions ask for. */
	public Set<OrderAttributeDeclaration> getAttributesToEnter(IOrder order)
	{
		Set<OrderAttributeDeclaration> result = new LinkedHashSet<OrderAttributeDeclaration>();
		WorkflowActionSet actions = myState.getActions();
		if (actions != null)
		{
			for (Map<String, String> parameters : actions.getParameters(INPUT_ORDER_ATTRIBUTE))
			{
				OrderAttributeDeclaration declaration = AttributeUtil.findAttributeDeclaration(order, parameters.get("attribute"));
				if (declaration != null)
				{
					result.add(declaration);
				}
			}
		}
		return result;
	}

	public void setValue(OrderAttributeDeclaration declaration, Object value)
	{
		myValues.put(declaration, value);
	}

	/** Writes the entered values into the order attributes of the creation. */
	public void apply(IOrderCreation creation)
	{
		for (Map.Entry<OrderAttributeDeclaration, Object> value : myValues.entrySet())
		{
			((Creation.OrderCreation) creation).setAttribute(value.getKey().getName(), value.getKey().getTypeName(),
				value.getValue() == null ? null : value.getValue().toString());
		}
	}
}
