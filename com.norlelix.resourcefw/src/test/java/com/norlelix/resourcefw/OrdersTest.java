/*
 * Tests how orders are read from and written to the test shop server through the resource service
 * and OrdersUtil. Example order, buyer and product files are copied into the shop's data folder
 * before or after login. Orders are read as unseen, by period or by polling, and each answer
 * arrives on a queue that next waits on. The orders are checked against the shop's own objects,
 * and an update of workflow state and seen flag is checked on the order, its logs and a later
 * unseen read.
 */
package com.norlelix.resourcefw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrderOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrderLogsListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.WorkflowActionSupport;
import com.norlelix.resourcefw.service.WorkflowStateUtil;
import com.norlelix.resourcefw.util.OrdersUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class OrdersTest extends ShopServerTestBase
{
	/**
	 * Has the server send each order's items, logs and buyer along with it.
	 */
	private static final String INCLUDE = "order.(order_items.order_item+order_logs.order_log+buyer)";
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Reads the shop's unseen orders with INCLUDE and returns the collection once the listener has
	 * it.
	 */
	private IOrders readUnseen(IShop shop) throws InterruptedException
	{
		BlockingQueue<IOrders> read = new LinkedBlockingQueue<IOrders>();
		myService.readUnseenOrders(shop, INCLUDE, new OperationListener<IOrders>()
		{
			@Override
			public void onRead(IOrders orders, String includeString, OperationResult result)
			{
				assertTrue(result.isSuccess());
				read.add(orders);
			}
		});
		return next(read);
	}

	private int countForPeriod(IShop shop, Date begin, Date end) throws InterruptedException
	{
		BlockingQueue<Integer> read = new LinkedBlockingQueue<Integer>();
		myService.readOrdersForPeriod(shop, begin, end, INCLUDE, new OrdersOperationListener()
		{
			@Override
			public void onRead(IOrders orders, String includeString, OperationResult result)
			{
				// A failed read puts -1, so the caller gets a count no test expects instead of
				// waiting out the timeout.
				read.add(result.isSuccess() ? orders.getItems().size() : -1);
			}
		});
		return next(read);
	}

	@Test
	public void readsWithIncludedBuyer() throws Exception
	{
		// The product is copied before login, so it is among the shop's products; the buyer and
		// order come after and are read by readUnseen.
		addExample("product", "products/2");
		IShop shop = loginDemo();
		addExample("buyer", "buyers/1");
		addExample("order", "orders/1");
		IOrder order = readUnseen(shop).getItems().iterator().next();
		assertEquals("Alex", order.getBuyer().getFirstName());
		assertTrue(shop.getBuyers().getItems().contains(order.getBuyer()));
		assertSame(shop, order.getShop());
		IOrderItem item = order.getOrderItems().getItems().iterator().next();
		// The item points at the shop's own product object, the first one that is not a category.
		assertSame(shop.getProducts().getItems().stream().filter(p -> !p.isCategory()).findFirst().get(), item.getProduct());
		assertEquals(2, item.getAttributes().getItem("quantity").getValue());
		assertEquals("8.50 EUR", item.getProperties().getItem("unit_price").getValue());
	}

	@Test
	public void updatesWorkflowStateAndSeen() throws Exception
	{
		addExample("buyer", "buyers/1");
		addExample("order", "orders/1");
		IShop shop = loginDemo();
		IOrder order = readUnseen(shop).getItems().iterator().next();
		// Gives WorkflowStateUtil the shop's states before it is asked for possible next states.
		WorkflowStateUtil.initialize(shop.getWorkflowStates().getItems());
		IWorkflowState accepted = WorkflowStateUtil.getPossibleNextStates(order.getWorkflowState()).iterator().next();
		assertEquals("accepted", accepted.getName());

		BlockingQueue<IOrderLog> logs = new LinkedBlockingQueue<IOrderLog>();
		order.getOrderLogs().addResourceStateListener(new OrderLogsListener()
		{
			public void onChildAdded(IOrderLog log)
			{
				logs.add(log);
			}
		});
		IOrderCreation creation = (IOrderCreation) order.getResourceCreation();
		WorkflowActionSupport support = new WorkflowActionSupport(accepted);
		// Each attribute the accepted state asks for gets its name plus " value", so delivery_time
		// gets "delivery_time value", which is checked below.
		for (OrderAttributeDeclaration declaration : support.getAttributesToEnter(order))
		{
			support.setValue(declaration, declaration.getName() + " value");
		}
		// The changes go on the order's creation object and reach the order only through the
		// update below.
		creation.setWorkflowState(accepted);
		support.apply(creation);
		creation.setSeen(true);
		BlockingQueue<OperationResult> updated = new LinkedBlockingQueue<OperationResult>();
		myService.update(creation, new OrderOperationListener()
		{
			@Override
			public void onUpdate(IOrderCreation sent, IOrder resource, OperationResult result)
			{
				updated.add(result);
			}
		});
		assertTrue(next(updated).isSuccess());
		assertTrue(order.isSeen());
		assertSame(accepted, order.getWorkflowState());
		// The update brings two logs, reported in this order: one with the state new_order, then
		// one with accepted.
		assertEquals("new_order", next(logs).getWorkflowState().getName());
		assertSame(accepted, next(logs).getWorkflowState());
		assertEquals("delivery_time value", order.getOrderAttributes().getItem("delivery_time").getValue());
		// Once marked as seen, the order no longer comes back as unseen.
		assertTrue(readUnseen(shop).getItems().isEmpty());
	}

	@Test
	public void readsUnseenAndPeriodOrders() throws Exception
	{
		addExample("buyer", "buyers/1");
		addExample("order", "orders/1");
		IShop shop = loginDemo();
		assertEquals(1, readUnseen(shop).getItems().size());
		Date now = new Date();
		// With now = T, the window from T − 86,400,000 to T + 86,400,000 ms holds the order; a
		// window starting at T + 86,400,000 with no end holds none.
		assertEquals(1, countForPeriod(shop, new Date(now.getTime() - DAY), new Date(now.getTime() + DAY)));
		assertEquals(0, countForPeriod(shop, new Date(now.getTime() + DAY), null));
	}

	@Test
	public void findsNewOrderByPolling() throws Exception
	{
		addExample("buyer", "buyers/1");
		IShop shop = loginDemo();
		BlockingQueue<IOrders> read = new LinkedBlockingQueue<IOrders>();
		BlockingQueue<IOrder> added = new LinkedBlockingQueue<IOrder>();
		OrdersUtil orders = OrdersUtil.getInstance(shop);
		// The listener is registered before the read, so orders written afterwards are reported to
		// it as they are polled.
		orders.addListenersSinceNow(new OrdersListener()
		{
			public void onChildAdded(IOrder order)
			{
				added.add(order);
			}

			public void onChildRemoved(IOrder order)
			{
			}
		});
		orders.readOrdersSinceToday(new OrdersOperationListener()
		{
			@Override
			public void onRead(IOrders today, String includeString, OperationResult result)
			{
				read.add(today);
			}
		});
		IOrders today = next(read);
		assertTrue(today.getItems().isEmpty());
		// an order whose buyer cannot be read comes as it is and holds back no other
		File broken = new File(myFolder, "shops/1/orders/2.xml");
		broken.getParentFile().mkdirs();
		// The example order is copied with its buyer reference changed to buyers/9, which no test
		// adds, and its order reference changed to A-9.
		Files.writeString(broken.toPath(), Files.readString(Path.of("../stubs/examples/order.xml")).replace("buyers/1", "buyers/9").replace("A-1001", "A-9"));
		assertEquals("A-9", next(added).getOrderRef());
		addExample("order", "orders/1");
		IOrder order = next(added);
		assertEquals("A-1001", order.getOrderRef());
		// Polling adds new orders to the same collection the earlier read returned.
		assertTrue(today.getItems().contains(order));
		assertFalse(order.isSeen());
		// read on its own, as the new-order popup reloads it, it fails
		BlockingQueue<OperationResult> reread = new LinkedBlockingQueue<OperationResult>();
		myService.read(today.getItems().stream().filter(o -> o.getOrderRef().equals("A-9")).findFirst().get(), "buyer", new OperationListener<IOrder>()
		{
			@Override
			public void onRead(IOrder resource, String includeString, OperationResult result)
			{
				reread.add(result);
			}
		});
		// buyers/9 has no file in the data folder, so this read reports failure.
		assertFalse(next(reread).isSuccess());
	}
}
