/*
 * Tracks the order with the earliest creation date among those passed to checkOrder; a tie keeps
 * the first one seen because before is strict, and both getters return null until the first call.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.order.model.OrderUtil;

import java.util.Date;

public class EarliestOrderFinder
{
	public static String REQUIRED_INCLUDE_STRING = "order.order_logs.order_log";
	private Date myEarliestDate = null;
	private IOrder myEarliestOrder = null;

	public void checkOrder(IOrder order)
	{
		final Date date = OrderUtil.getCreationDate(order);
		if(myEarliestDate == null || date.before(myEarliestDate))
		{
			myEarliestDate = date;
			myEarliestOrder = order;
		}
	}

	public Date getEarliestDate()
	{
		return myEarliestDate;
	}

	public IOrder getEarliestOrder()
	{
		return myEarliestOrder;
	}
}
