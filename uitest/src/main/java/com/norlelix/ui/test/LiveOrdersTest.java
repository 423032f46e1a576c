/*
 * Seeds the shop server with buyer 2 and two orders dated relative to today, then reads orders
 * through LiveOrders with a period or buyer filter. Each read registers a listener that queues
 * "+ref" or "-ref" events, then gathers them until the synchronize callback queues "synced". Tests
 * run in name order because test1 stores the buyer that test2 filters on, and test3 relies on
 * A-1001 from OrdersTest. After each test the LiveOrders is disposed.
 */
package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.shopFile;
import static com.norlelix.ui.test.TestSupport.stubsFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.writeShopFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.ui.model.ILiveOrdersFilter;
import com.norlelix.ui.model.LiveOrders;
import com.norlelix.ui.model.LiveOrdersFilterForBuyer;
import com.norlelix.ui.model.LiveOrdersFilterForPeriod;
import com.norlelix.ui.workbench.util.CurrentShop;
import com.norlelix.util.CalendarUtil;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The order filters of the orders screen, read from the shop server by LiveOrders, which follows
 * the shop while it is open (after LoginTest and OrdersTest, whose A-1001 is today's order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveOrdersTest {

    /**
     * This is passed unchanged as the include argument of every LiveOrders built here.
     */
    private static final String INCLUDE = "order.(order_items.order_item+order_logs.order_log+buyer)";

    /**
     * It is static because JUnit makes a new instance per test, and test2 needs the buyer found in
     * test1.
     */
    private static IBuyer ourBuyer;
    private LiveOrders myOrders;
    /**
     * The listener adds to this queue and the test thread takes from it; the queue is per
     * instance, so each test starts empty.
     */
    private final BlockingQueue<String> myEvents = new LinkedBlockingQueue<String>();

    /** Buyer 2 has orders A-2 of yesterday and A-3 of three days ago. */
    @BeforeClass
    public static void addOrders() throws Exception {
        writeShopFile("buyers/2.xml", Files.readString(stubsFile("examples/buyer.xml").toPath()));
        addOrder(2, "A-2", -1);
        addOrder(3, "A-3", -3);
    }

    /**
     * Copies the example order with its ref replaced, its buyer link pointed at buyer 2, and a
     * created_at inserted before order_ref. For example, days -1 gives yesterday at 12:00, written
     * with its zone offset.
     */
    private static void addOrder(int n, String ref, int days) throws Exception {
        Calendar created = CalendarUtil.createDay(null);
        created.add(Calendar.DATE, days);
        // Noon keeps the time well inside the day, away from the day's bounds.
        created.set(Calendar.HOUR_OF_DAY, 12);
        writeShopFile("orders/" + n + ".xml", Files.readString(stubsFile("examples/order.xml").toPath())
                .replace("A-1001", ref).replace("/shops/1/buyers/1", "/shops/1/buyers/2")
                .replace("<order_ref>", "<created_at>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
                        .format(created.getTime()) + "</created_at><order_ref>"));
    }

    @After
    public void dispose() {
        ui(() -> {
            myOrders.dispose();
            return null;
        });
    }

    @Test
    public void test1ReadsTheOrdersOfAPeriod() throws Exception {
        Date today = CalendarUtil.createDay(null).getTime();
        // The period runs from 86,400,000 ms (one day) before today up to today, and only A-2 is
        // expected; A-3 is three days back.
        assertEquals("[+A-2]", read(new LiveOrdersFilterForPeriod(new Date(today.getTime() - 24 * 3600 * 1000L), today)));
        // The single order read is A-2, so this is buyer 2.
        ourBuyer = ui(() -> myOrders.getItems().iterator().next().getBuyer());
    }

    @Test
    public void test2FollowsTheOrdersOfABuyer() throws Exception {
        // The TreeSet sorts the events, so the result does not depend on the order they arrive in.
        assertEquals("[+A-2, +A-3]", read(new LiveOrdersFilterForBuyer(ourBuyer)));
    }

    @Test
    public void test3FollowsTheOrdersOfToday() throws Exception {
        // A null end leaves the period open from today on, which matches only A-1001.
        assertEquals("[+A-1001]", read(new LiveOrdersFilterForPeriod(CalendarUtil.createDay(null).getTime(), null)));
        // Deleting the order file after the sync must still reach the open LiveOrders as a removal
        // event.
        shopFile("orders/1.xml").delete();
        assertEquals("-A-1001", next());
    }

    /**
     * The listener is registered before synchronize, so no add event is missed. Events are
     * collected until "synced"; for example, A-2 and A-3 give "[+A-2, +A-3]".
     */
    private String read(ILiveOrdersFilter filter) throws InterruptedException {
        ui(() -> {
            myOrders = new LiveOrders(CurrentShop.getShop(), filter, INCLUDE);
            myOrders.addResourceStateListener(new OrdersListener() {
                public void onChildAdded(IOrder order) {
                    myEvents.add("+" + order.getOrderRef());
                }

                public void onChildRemoved(IOrder order) {
                    myEvents.add("-" + order.getOrderRef());
                }
            });
            myOrders.synchronize(() -> myEvents.add("synced"));
            return null;
        });
        TreeSet<String> read = new TreeSet<String>();
        for (String event = next(); !event.equals("synced"); event = next()) {
            read.add(event);
        }
        return read.toString();
    }

    private String next() throws InterruptedException {
        // poll gives null after 20 seconds with no event, which then fails the assertion.
        String event = myEvents.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing came in time", event);
        return event;
    }
}
