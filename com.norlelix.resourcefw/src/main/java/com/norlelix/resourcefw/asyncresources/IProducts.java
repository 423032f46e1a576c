/*
 * Collection resource of a shop's products, categories included.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IProducts extends IIndexResource<IProduct, IProducts>
{
}
