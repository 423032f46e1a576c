/*
 * Single delivery method resource, which callers see only by its name.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IDeliveryMethod extends ISimpleResource<IDeliveryMethod>
{
	String getName();
}
