/*
 * Collection resource whose items are orders of a shop or buyer.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IOrders extends IIndexResource<IOrder, IOrders>
{
}
