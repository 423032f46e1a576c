/*
 * Runs the login sequence against the test shop server and checks each outcome its listener
 * reports: the demo shop with its shipped data, bad credentials, an account without a shop, a
 * stopped server and an interrupted thread.
 */
package com.norlelix.resourcefw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlelix.model.datatypes.TransportException;
import com.norlelix.resourcefw.asyncresources.IShop;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class LoginTest extends ShopServerTestBase
{
	@Test
	public void logsInAndReadsTheShop() throws Exception
	{
		IShop shop = loginDemo();
		assertEquals("Demo Shop", shop.getName());
		assertEquals(6, shop.getWorkflowStates().getItems().size());
		assertEquals(1, shop.getProducts().getItems().size());
		assertEquals(Boolean.FALSE, shop.isEmergencyMode());
		assertEquals("Delivery time", shop.getOrderAttributeDeclarations().getItems().iterator().next().getHumanName());
	}

	@Test
	public void badCredentials() throws Exception
	{
		assertEquals("bad credentials", next(login("demo", "wrong")));
	}

	@Test
	public void accountWithoutShop() throws Exception
	{
		assertEquals("shop not found", next(login("noshop", "noshop")));
	}

	@Test
	public void serverUnreachable() throws Exception
	{
		myServer.stop();
		// A failure comes as a Throwable, and here its cause is the transport error of the
		// unreachable server.
		Throwable failure = (Throwable) next(login("demo", "demo"));
		assertTrue(failure.getCause() instanceof TransportException);
	}

	@Test
	public void interrupted() throws Exception
	{
		Thread.currentThread().interrupt();
		BlockingQueue<Object> outcomes = login("demo", "demo");
		// The flag must still be set after the login; Thread.interrupted also clears it, so later
		// tests start uninterrupted.
		assertTrue(Thread.interrupted());
		assertEquals("interrupted", next(outcomes));
	}
}
