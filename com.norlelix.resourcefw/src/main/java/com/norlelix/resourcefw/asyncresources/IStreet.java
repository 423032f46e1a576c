/*
 * Single street resource, which a buyer refers to from its address details.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IStreet extends ISimpleResource<IStreet>
{
}
