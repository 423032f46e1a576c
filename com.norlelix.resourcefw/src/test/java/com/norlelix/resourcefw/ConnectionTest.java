/*
 * Checks that the resource service tells its connection listeners when the shop server goes away
 * and when it comes back. The test logs in and reads today's orders, stops the server and waits
 * for "lost", then starts a new server on the same port and data folder and waits for "restored".
 * The finally block removes the listener so it outlives no test.
 */
package com.norlelix.resourcefw;

import static org.junit.Assert.assertEquals;

import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.ConnectionListener;
import com.norlelix.resourcefw.util.OrdersUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import shopserver.ShopServer;

public class ConnectionTest extends ShopServerTestBase
{
	@Test
	public void tellsConnectionLostAndRestored() throws Exception
	{
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		ConnectionListener listener = new ConnectionListener()
		{
			public void connectionLost()
			{
				events.add("lost");
			}

			public void connectionRestored()
			{
				events.add("restored");
			}
		};
		myService.addConnectionListener(listener);
		try
		{
			BlockingQueue<IOrders> read = new LinkedBlockingQueue<IOrders>();
			OrdersUtil.getInstance(loginDemo()).readOrdersSinceToday(new OrdersOperationListener()
			{
				@Override
				public void onRead(IOrders orders, String includeString, OperationResult result)
				{
					read.add(orders);
				}
			});
			// Waits for the read's answer before the server is stopped.
			next(read);
			int port = myServer.getPort();
			myServer.stop();
			assertEquals("lost", next(events));
			// The same port is used because the service was pointed at it when the test started.
			myServer = new ShopServer(port, myFolder);
			myServer.start();
			assertEquals("restored", next(events));
		}
		finally
		{
			myService.removeConnectionListener(listener);
		}
	}
}
