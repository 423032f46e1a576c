package com.norlelix.resourcefw.asyncresources.listeners.state;

import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrderLogs;

/**
 * Order logs are only ever appended, so a listener need only handle additions.
 */
public abstract class OrderLogsListener implements IndexResourceStateListener<IOrderLog, IOrderLogs>
{
	public void onChildRemoved(IOrderLog resource)
	{
	}
}
