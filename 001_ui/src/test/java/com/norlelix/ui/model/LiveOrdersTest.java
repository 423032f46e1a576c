package com.norlelix.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.Activator;
import com.norlelix.util.CalendarUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shopserver.ShopServer;

/**
 * LiveOrders fed by its filters from the shop server stand-in, with orders put in the shop folder.
 */
public class LiveOrdersTest {

    private static final File STUBS = new File("../stubs");
    private static final String INCLUDE = "order.(order_items.order_item+order_logs.order_log+buyer)";

    private File myFolder;
    private ShopServer myServer;
    private IShop myShop;
    private LiveOrders myOrders;
    private final BlockingQueue<String> myEvents = new LinkedBlockingQueue<String>();

    /**
     * Every read of LiveOrders reaches the plug-in's preference store (through the local order
     * registry); outside OSGi a plug-in object with a store in memory stands in for the started one.
     */
    @BeforeClass
    public static void publishPlugin() throws Exception {
        final IPreferenceStore store = new PreferenceStore();
        setPlugin(new Activator() {
            @Override
            public IPreferenceStore getPreferenceStore() {
                return store;
            }
        });
    }

    @AfterClass
    public static void withdrawPlugin() throws Exception {
        setPlugin(null);
    }

    private static void setPlugin(Activator plugin) throws Exception {
        Field instance = Activator.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, plugin);
    }

    @Before
    public void start() throws Exception {
        myFolder = Files.createTempDirectory("shopdata").toFile();
        Path source = new File(STUBS, "shopdata").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, myFolder.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        new File(myFolder, "shops/1/buyers").mkdirs();
        Files.copy(new File(STUBS, "examples/buyer.xml").toPath(), new File(myFolder, "shops/1/buyers/1.xml").toPath());
        Files.copy(new File(STUBS, "examples/buyer.xml").toPath(), new File(myFolder, "shops/1/buyers/2.xml").toPath());
        addOrder(1, "A-1", -1, 1);
        addOrder(2, "A-2", 0, 2);
        addOrder(3, "A-3", -3, 2);
        myServer = new ShopServer(0, myFolder);
        myServer.start();
        System.setProperty("orderdesk.server", "http://127.0.0.1:" + myServer.getPort());
        final BlockingQueue<IShop> shops = new LinkedBlockingQueue<IShop>();
        ResourceService.getInstance().getLoginSequence("demo", "demo", "shops", new LoginListener() {
            public void onProgress(double part) {
            }

            public void onLogin(IShop rootShop) {
                shops.add(rootShop);
            }

            public void onBadCredentials() {
            }

            public void onShopNotFound() {
            }

            public void onInterrupt() {
            }

            public void onFailure(Throwable e) {
            }
        }).run();
        myShop = shops.poll(15, TimeUnit.SECONDS);
        assertNotNull("no login", myShop);
        ResourceService.getInstance().setRootShop(myShop);
    }

    @After
    public void stop() throws IOException {
        if (myOrders != null) {
            myOrders.dispose();
        }
        myServer.stop();
        try (Stream<Path> paths = Files.walk(myFolder.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** The example order as order n of buyer b, created at noon the given days from today (0: now). */
    private void addOrder(int n, String ref, int days, int buyer) throws IOException {
        String text = new String(Files.readAllBytes(new File(STUBS, "examples/order.xml").toPath()), "UTF-8")
                .replace("A-1001", ref).replace("/shops/1/buyers/1", "/shops/1/buyers/" + buyer);
        if (days != 0) {
            Calendar created = CalendarUtil.createDay(null);
            created.add(Calendar.DATE, days);
            created.set(Calendar.HOUR_OF_DAY, 12);
            text = text.replace("<order_ref>", "<created_at>"
                    + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(created.getTime()) + "</created_at><order_ref>");
        }
        File file = new File(myFolder, "shops/1/orders/" + n + ".xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private String read(ILiveOrdersFilter filter) throws InterruptedException {
        myOrders = new LiveOrders(myShop, filter, INCLUDE);
        myOrders.addResourceStateListener(new OrdersListener() {
            public void onChildAdded(IOrder order) {
                myEvents.add("+" + order.getOrderRef());
            }

            public void onChildRemoved(IOrder order) {
                myEvents.add("-" + order.getOrderRef());
            }
        });
        myOrders.synchronize(new ILiveOrdersSyncListener() {
            public void synced() {
                myEvents.add("synced");
            }
        });
        TreeSet<String> read = new TreeSet<String>();
        for (String event = next(); !event.equals("synced"); event = next()) {
            read.add(event);
        }
        return read.toString();
    }

    private String next() throws InterruptedException {
        String event = myEvents.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing came in time", event);
        return event;
    }

    @Test
    public void readsTheOrdersOfAPeriod() throws Exception {
        Date today = CalendarUtil.createDay(null).getTime();
        Date yesterday = new Date(today.getTime() - 24 * 3600 * 1000L);
        assertEquals("[+A-1]", read(new LiveOrdersFilterForPeriod(yesterday, today)));
    }

    @Test
    public void readsTheOrdersOfABuyer() throws Exception {
        IBuyer buyer = null;
        for (IBuyer candidate : myShop.getBuyers().getItems()) {
            if (candidate.getUrl().endsWith("/buyers/2")) {
                buyer = candidate;
            }
        }
        assertEquals("[+A-2, +A-3]", read(new LiveOrdersFilterForBuyer(buyer)));
    }

    @Test
    public void showsOrdersAddedAndRemovedInTheShop() throws Exception {
        Date today = CalendarUtil.createDay(null).getTime();
        assertEquals("[+A-2]", read(new LiveOrdersFilterForPeriod(today, null)));
        addOrder(4, "A-4", 0, 1);
        assertEquals("+A-4", next());
        assertEquals(2, myOrders.getItems().size());
        new File(myFolder, "shops/1/orders/2.xml").delete();
        assertEquals("-A-2", next());
    }
}
