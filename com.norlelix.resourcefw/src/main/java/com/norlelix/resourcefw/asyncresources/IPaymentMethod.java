/*
 * Single payment method resource, which callers see only by its type.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IPaymentMethod extends ISimpleResource<IPaymentMethod>
{
	/** e.g. creditcard */
	String getType();
}
