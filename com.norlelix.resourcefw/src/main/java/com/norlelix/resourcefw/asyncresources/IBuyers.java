/*
 * Collection resource whose items are buyer resources of a shop.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IBuyers extends IIndexResource<IBuyer, IBuyers>
{
}
