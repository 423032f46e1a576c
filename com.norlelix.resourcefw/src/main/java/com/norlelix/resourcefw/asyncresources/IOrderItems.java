/*
 * Collection resource whose items are the lines of one order.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IOrderItems extends IIndexResource<IOrderItem, IOrderItems>
{
}
