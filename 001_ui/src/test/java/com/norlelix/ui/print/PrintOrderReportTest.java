package com.norlelix.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.service.WorkflowStateUtil;
import com.norlelix.ui.Activator;
import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.order.EarliestOrderFinder;
import com.norlelix.ui.util.MoneyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import shopserver.ShopServer;

/**
 * An order read from the shop server stand-in is filled into the compiled PrintOrder report by
 * the print data sources, as OrderPrinter does before it sends the report to the printer.
 */
public class PrintOrderReportTest {
	private static final File STUBS = new File("../stubs");

	private File myFolder;
	private ShopServer myServer;

	@Before
	public void startServer() throws Exception {
		myFolder = Files.createTempDirectory("shopdata").toFile();
		Path source = new File(STUBS, "shopdata").toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, myFolder.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		addExample("buyer", "buyers/1");
		addExample("product", "products/2");
		addExample("order", "orders/1");
		myServer = new ShopServer(0, myFolder);
		myServer.start();
		System.setProperty("orderdesk.server", "http://127.0.0.1:" + myServer.getPort());
		startActivator();
	}

	@After
	public void stopServer() throws IOException {
		myServer.stop();
		try (Stream<Path> paths = Files.walk(myFolder.toPath())) {
			paths.sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void filledReportHoldsTheOrder() throws Exception {
		IOrder order = readUnseenOrder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("REPORT_RESOURCE_BUNDLE", ResourceBundle.getBundle("com.norlelix.ui.print.messages", new BundleControl()));
		parameters.put("SUBREPORT_LOADER", new HashMap<String, InputStream>() {
			@Override
			public InputStream get(Object key) {
				return getClass().getClassLoader().getResourceAsStream((String) key);
			}
		});
		InputStream report = getClass().getClassLoader().getResourceAsStream("reports/PrintOrder.jasper");
		assertNotNull("compiled report", report);
		JasperPrint print = JasperFillManager.fillReport(report, parameters,
				new JROrdersDataSource(Collections.singletonList(order), "Thank you"));

		assertEquals(1, print.getPages().size());
		StringBuilder text = new StringBuilder();
		for (JRPrintPage page : print.getPages()) {
			collectText(page.getElements(), text);
		}
		assertTrue(text.toString(), text.indexOf("A-1001") >= 0);
		assertTrue(text.toString(), text.indexOf("Alex Buyer") >= 0);
		assertTrue(text.toString(), text.indexOf("Pizza Margherita") >= 0);
		assertTrue(text.toString(), text.indexOf("17.00") >= 0);
		assertTrue(text.toString(), text.indexOf("Thank you") >= 0);
	}

	private static void collectText(List<JRPrintElement> elements, StringBuilder text) {
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText) {
				text.append(((JRPrintText) element).getFullText()).append('\n');
			} else if (element instanceof JRPrintFrame) {
				collectText(((JRPrintFrame) element).getElements(), text);
			}
		}
	}

	/** Logs in as the program does and reads the unseen orders the login reads. */
	private IOrder readUnseenOrder() throws InterruptedException {
		ResourceService service = ResourceService.getInstance();
		final BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		service.getLoginSequence("demo", "demo", "shops", new LoginListener() {
			public void onProgress(double part) {
			}

			public void onLogin(IShop rootShop) {
				outcome.add(rootShop);
			}

			public void onBadCredentials() {
				outcome.add("bad credentials");
			}

			public void onShopNotFound() {
				outcome.add("shop not found");
			}

			public void onInterrupt() {
				outcome.add("interrupted");
			}

			public void onFailure(Throwable e) {
				outcome.add(e);
			}
		}).run();
		IShop shop = (IShop) outcome.poll(15, TimeUnit.SECONDS);
		service.setRootShop(shop);
		WorkflowStateUtil.initialize(shop.getWorkflowStates().getItems());
		MoneyUtil.getInstance().setCurrency(shop.getCurrency());
		service.readUnseenOrders(shop, EarliestOrderFinder.REQUIRED_INCLUDE_STRING, new OperationListener<IOrders>() {
			@Override
			public void onRead(IOrders orders, String includeString, OperationResult result) {
				outcome.add(orders);
			}
		});
		IOrders orders = (IOrders) outcome.poll(15, TimeUnit.SECONDS);
		assertEquals(1, orders.getItems().size());
		return orders.getItems().iterator().next();
	}

	private void addExample(String example, String target) throws IOException {
		File file = new File(myFolder, "shops/1/" + target + ".xml");
		file.getParentFile().mkdirs();
		Files.copy(new File(STUBS, "examples/" + example + ".xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The tax rates are a bundle resource: the plug-in is started on a bundle that finds its
	 * resources on the class path.
	 */
	private static void startActivator() throws Exception {
		if (Activator.getInstance() != null) {
			return;
		}
		final ClassLoader loader = PrintOrderReportTest.class.getClassLoader();
		final Object[] bundle = new Object[1];
		bundle[0] = proxy(Bundle.class, loader, bundle);
		new Activator().start(proxy(BundleContext.class, loader, bundle));
	}

	private static <T> T proxy(Class<T> type, final ClassLoader loader, final Object[] bundle) {
		return type.cast(Proxy.newProxyInstance(loader, new Class<?>[] { type }, (object, method, args) -> {
			Class<?> result = method.getReturnType();
			if (method.getName().equals("getResource")) {
				return loader.getResource((String) args[0]);
			} else if (method.getName().equals("getBundle")) {
				return bundle[0];
			} else if (result == boolean.class) {
				return false;
			} else if (result == int.class) {
				return 0;
			}
			return result == long.class ? (Object) 0L : null;
		}));
	}
}
