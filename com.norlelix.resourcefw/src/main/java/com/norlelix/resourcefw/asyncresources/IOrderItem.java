/*
 * Single line of an order: its product, name, attributes, text properties such as prices, and
 * links to the deal or package item it belongs to.
 */
package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.PropertySet;

import java.math.BigDecimal;

public interface IOrderItem extends ISimpleResource<IOrderItem>
{
	IOrder getOrder();

	IProduct getProduct();

	String getName();

	AttributeSet getAttributes();

	PropertySet getProperties();

	BigDecimal getPointsSpent();

	Boolean isDeal();

	/** The deal item this item belongs to. */
	IOrderItem getDealRef();

	IOrderItem getPackageRef();
}
