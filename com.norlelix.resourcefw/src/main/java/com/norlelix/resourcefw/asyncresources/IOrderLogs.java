/*
 * Collection resource whose items are an order's log entries.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IOrderLogs extends IIndexResource<IOrderLog, IOrderLogs>
{
}
