/*
 * Looks up the order attribute declarations of an order's shop and makes product attribute
 * declarations. The display name builds on the lookup and falls back to the plain name.
 */
package com.norlelix.resourcefw.util;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.model.datatypes.OrderAttributeDeclarationSet;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.resourcefw.asyncresources.IOrder;

public class AttributeUtil
{
	/** The declaration of the order attribute in the order's shop, or null. */
	public static OrderAttributeDeclaration findAttributeDeclaration(IOrder order, String name)
	{
		// An order without a shop counts as having no declarations, so both lookups answer as they
		// do for an unknown name.
		OrderAttributeDeclarationSet declarations = order.getShop() == null ? null : order.getShop().getOrderAttributeDeclarations();
		if (declarations != null)
		{
			for (OrderAttributeDeclaration declaration : declarations.getItems())
			{
				// Names match exactly, case included, and the first match wins.
				if (declaration.getName().equals(name))
				{
					return declaration;
				}
			}
		}
		return null;
	}

	/** The human name the shop declares for the order attribute, else the name itself. */
	public static String getAttributeDisplayName(IOrder order, String name)
	{
		OrderAttributeDeclaration declaration = findAttributeDeclaration(order, name);
		// A declaration without a human name also gives back the name as passed, so "gift" stays
		// "gift".
		return declaration == null || declaration.getHumanName() == null ? name : declaration.getHumanName();
	}

	public static <T> ProductAttributeDeclaration<T> createProductAttributeDeclaration(String name, AbstractAttributeDeclarationType<T> type)
	{
		return new ProductAttributeDeclaration<T>(name, type);
	}
}
