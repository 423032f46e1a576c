/*
 * Gives each test its own shop server on a fresh copy of the shop data, plus helpers to log in and
 * to wait for asynchronous answers. Before each test the data folder is copied to a temporary
 * directory, the server starts on a free port, and the orderdesk.server property names that port.
 * After each test the server stops and the copy is deleted. Tests receive each listener answer on
 * a queue and take it with next.
 */
package com.norlelix.resourcefw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;

import java.io.File;
import java.io.IOException;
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
 * Runs the shop server stand-in on a free loopback port with a copy of the shipped data folder.
 */
public abstract class ShopServerTestBase
{
	private static final File STUBS = new File("../stubs");

	protected File myFolder;
	protected ShopServer myServer;
	protected ResourceService myService = ResourceService.getInstance();

	@Before
	public void startServer() throws IOException
	{
		myFolder = Files.createTempDirectory("shopdata").toFile();
		Path source = new File(STUBS, "shopdata").toPath();
		try (Stream<Path> paths = Files.walk(source))
		{
			// Files.walk gives each folder before its contents, so folders exist before files are
			// copied into them; the first path is the source folder itself, which maps onto
			// myFolder, and REPLACE_EXISTING lets it replace that empty folder.
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Files.copy(path, myFolder.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Port 0 lets the server take any free port, which is read back through getPort.
		myServer = new ShopServer(0, myFolder);
		myServer.start();
		System.setProperty("orderdesk.server", "http://127.0.0.1:" + myServer.getPort());
	}

	@After
	public void stopServer() throws IOException
	{
		myServer.stop();
		try (Stream<Path> paths = Files.walk(myFolder.toPath()))
		{
			// Reverse order puts children before their parents, so each folder is empty when it is
			// deleted.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Copies an example of stubs/examples into the shop's folder, e.g. ("order", "orders/1"). */
	protected void addExample(String example, String target) throws IOException
	{
		File file = new File(myFolder, "shops/1/" + target + ".xml");
		file.getParentFile().mkdirs();
		Files.copy(new File(STUBS, "examples/" + example + ".xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Logs in; the queue gets the outcome: the shop, the Throwable of a failure or the name of another outcome. */
	protected BlockingQueue<Object> login(String login, String password)
	{
		final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();
		myService.getLoginSequence(login, password, "shops", new LoginListener()
		{
			public void onProgress(double part)
			{
				assertTrue(part >= 0 && part <= 1);
			}

			public void onLogin(IShop rootShop)
			{
				outcomes.add(rootShop);
			}

			public void onBadCredentials()
			{
				outcomes.add("bad credentials");
			}

			public void onShopNotFound()
			{
				outcomes.add("shop not found");
			}

			public void onInterrupt()
			{
				outcomes.add("interrupted");
			}

			public void onFailure(Throwable e)
			{
				outcomes.add(e);
			}
		}).run();
		return outcomes;
	}

	protected IShop loginDemo() throws InterruptedException
	{
		IShop shop = (IShop) next(login("demo", "demo"));
		// Makes the shop the service's root shop before a test reads through it.
		myService.setRootShop(shop);
		return shop;
	}

	/** The next element of the queue, waiting for it at most 15 seconds. */
	protected static <T> T next(BlockingQueue<T> queue) throws InterruptedException
	{
		T result = queue.poll(15, TimeUnit.SECONDS);
		// poll gives null after 15 seconds without an element; a LinkedBlockingQueue never holds
		// null, so null here always means a timeout.
		assertNotNull("nothing came in time", result);
		return result;
	}
}
