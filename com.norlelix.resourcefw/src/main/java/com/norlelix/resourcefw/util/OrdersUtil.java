package com.norlelix.resourcefw.util;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.impl.AbstractResource;
import com.norlelix.resourcefw.impl.Server;
import com.norlelix.resourcefw.impl.SimpleResource;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.util.CalendarUtil;
import com.norlelix.util.LogUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The orders of a shop since today, kept live: a poller reads them again every few seconds, so
 * that orders coming, going and changing are told to the listeners.
 */
public class OrdersUtil
{
	/** Milliseconds between two reads of the orders. */
	private static final long POLL_INTERVAL = 5000;

	private static final String INCLUDE = "order.buyer";
	private static final Map<IShop, OrdersUtil> ourInstances = new HashMap<IShop, OrdersUtil>();
	private static final ScheduledExecutorService ourPoller = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Orders poller");
		thread.setDaemon(true);
		return thread;
	});

	private final IOrders myOrders;
	private final List<OrdersListener> myListeners = new CopyOnWriteArrayList<OrdersListener>();
	private ScheduledFuture<?> myPolling;

	private OrdersUtil(IShop shop)
	{
		String today = SimpleResource.formatDate(CalendarUtil.createDay(null).getTime());
		myOrders = (IOrders) Server.get().resource(shop.getUrl() + "/orders?from=" + URLEncoder.encode(today, StandardCharsets.UTF_8));
		myOrders.addResourceStateListener(new OrdersListener()
		{
			// the orders of the first read were there before: they are not told
			public void onChildAdded(IOrder resource)
			{
				if (((AbstractResource) myOrders).isLoaded())
				{
					for (OrdersListener listener : myListeners)
					{
						listener.onChildAdded(resource);
					}
				}
			}

			public void onChildRemoved(IOrder resource)
			{
				for (OrdersListener listener : myListeners)
				{
					listener.onChildRemoved(resource);
				}
			}
		});
	}

	public static synchronized OrdersUtil getInstance(IShop shop)
	{
		return ourInstances.computeIfAbsent(shop, OrdersUtil::new);
	}

	/** Tells the listener about the orders that come or go from now on. */
	public void addListenersSinceNow(OrdersListener listener)
	{
		myListeners.add(listener);
		startPolling();
	}

	public void removeListenersSinceNow(OrdersListener listener)
	{
		myListeners.remove(listener);
	}

	/** Reads the orders since today; the IOrders the listener gets stays live. */
	public void readOrdersSinceToday(OrdersOperationListener listener)
	{
		startPolling();
		ResourceService.getInstance().read(myOrders, INCLUDE, listener);
	}

	private synchronized void startPolling()
	{
		if (myPolling == null)
		{
			myPolling = ourPoller.scheduleWithFixedDelay(this::poll, 0, POLL_INTERVAL, TimeUnit.MILLISECONDS);
		}
	}

	private void poll()
	{
		if (Server.get().resource(myOrders.getUrl()) != myOrders)
		{
			// another session began: its orders are another object's
			myPolling.cancel(false);
			return;
		}
		ResourceService.getInstance().read(myOrders, INCLUDE, new OrdersOperationListener()
		{
			@Override
			public void onRead(IOrders orders, String includeString, OperationResult result)
			{
				if (!result.isSuccess())
				{
					LogUtil.error("Could not read the new orders: " + result.getServerCallResult().getErrorMessage());
				}
			}
		});
	}
}
