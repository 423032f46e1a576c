/*
 * Runs the shop server for each test on a copy of the stub data in a temporary folder, and points
 * the client at it through a system property. Subclasses write product files with product, log in
 * through login and build the catalogue with model. startServer must have run first, since every
 * helper works on myFolder or the running server. next bounds every asynchronous wait to 15
 * seconds and turns a timeout into a test failure.
 */
package com.norlelix.ui.product;

import static org.junit.Assert.assertNotNull;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.model.ProductModelImpl;
import com.norlelix.ui.util.BinaryResourceSupplierImpl;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.ModelParameters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;

import shopserver.ShopServer;

/**
 * The shop server stand-in on a free port with a copy of the shipped folder and the products that
 * each test writes into it.
 */
public abstract class ShopServerTestBase {
	protected File myFolder;
	private ShopServer myServer;

	@Before
	public void startServer() throws IOException {
		// the project's test switch: no UI thread collects garbage here
		ModelParameters.testRun = true;
		myFolder = Files.createTempDirectory("shopdata").toFile();
		Path source = new File("../stubs/shopdata").toPath();
		// Files.walk visits each directory before its contents, so every target directory exists
		// before files are copied into it; the source root itself maps onto myFolder.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator)
				Files.copy(path, myFolder.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		myServer = new ShopServer(0, myFolder);
		myServer.start();
		// Port 0 lets the server choose a port, which getPort reads back.
		System.setProperty("orderdesk.server", "http://127.0.0.1:" + myServer.getPort());
	}

	@After
	public void stopServer() throws IOException {
		ModelParameters.testRun = false;
		myServer.stop();
		try (Stream<Path> paths = Files.walk(myFolder.toPath())) {
			// Reverse order puts deeper paths first, so each directory is already empty when its
			// turn to be deleted comes.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Writes shops/1/products/id.xml; parent and next are product numbers, 0 for none. */
	protected void product(int id, String name, int parent, int next, boolean category, String properties) throws IOException {
		// Example: product(3, "Water", 2, 4, false, p) writes 3.xml with parent
		// /shops/1/products/2 and next_sibling /shops/1/products/4. A next of 0 leaves
		// next_sibling empty, while parent is written as given.
		Files.write(file(id).toPath(), ("<product><name>" + name + "</name><description/><category>" + category
				+ "</category><parent>/shops/1/products/" + parent + "</parent><next_sibling>" + (next == 0 ? "" : "/shops/1/products/" + next)
				+ "</next_sibling><properties>" + properties + "</properties><attribute_declarations/></product>").getBytes(StandardCharsets.UTF_8));
	}

	protected File file(int id) {
		return new File(myFolder, "shops/1/products/" + id + ".xml");
	}

	protected String read(int id) throws IOException {
		return new String(Files.readAllBytes(file(id).toPath()), StandardCharsets.UTF_8);
	}

	protected IShop login() throws InterruptedException {
		BlockingQueue<IShop> shops = new LinkedBlockingQueue<IShop>();
		// Only onLogin feeds the queue; any other outcome leaves it empty, so next fails after 15
		// seconds.
		ResourceService.getInstance().getLoginSequence("demo", "demo", "shops", new LoginListener() {
			public void onProgress(double part) {}
			public void onLogin(IShop rootShop) { shops.add(rootShop); }
			public void onBadCredentials() {}
			public void onShopNotFound() {}
			public void onInterrupt() {}
			public void onFailure(Throwable e) {}
		}).run();
		IShop shop = next(shops);
		ResourceService.getInstance().setRootShop(shop);
		// The shop is made the root shop and its currency is set before any model is built from
		// it.
		MoneyUtil.getInstance().setCurrency(shop.getCurrency());
		return shop;
	}

	/** The catalogue as the Products tab builds it. */
	protected ProductModel model(IShop shop) {
		ProductModel model = new ProductModelImpl(new BinaryResourceSupplierImpl(shop));
		for (IProduct product : shop.getProducts().getItems())
			model.addProduct(product);
		model.initializePackageProducts();
		return model;
	}

	protected static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T result = queue.poll(15, TimeUnit.SECONDS);
		assertNotNull("nothing came in time", result);
		return result;
	}
}
