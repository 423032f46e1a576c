package com.norlelix.resourcefw.test;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.impl.Server;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;

import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Reader;

import junit.framework.TestCase;

/**
 * A test against a scenario instead of the shop server: an InteractionBase logs in to the
 * scenario and runs its doTest().
 */
public class ResourcefwTest extends TestCase
{
	/** Milliseconds a test waits for an answer. */
	protected int TIMEOUT = 30000;

	private IShop myRootShop;

	public ResourceService getService()
	{
		return ResourceService.getInstance();
	}

	public IShop getRootShop()
	{
		return myRootShop;
	}

	protected abstract class InteractionBase
	{
		/** Runs the scenario of the file. */
		public void run(String scenarioFile) throws Throwable
		{
			try (Reader scenario = new FileReader(scenarioFile))
			{
				run(scenario);
			}
		}

		/** Answers from the scenario, logs in and runs doTest(), whose Throwable it throws on. */
		public void run(Reader scenario) throws Throwable
		{
			ScenarioTransport transport = new ScenarioTransport(scenario);
			Server.get().replace(transport.getBaseUrl(), transport);
			try
			{
				login();
				doTest();
			}
			finally
			{
				Server.get().replace(null, null);
			}
		}

		/** Reads the resources saved after the operations of a scenario's input. */
		public void restoreCache(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.readObject();
		}

		protected abstract void doTest() throws Throwable;

		private void login() throws Throwable
		{
			final Throwable[] failure = new Throwable[1];
			getService().getLoginSequence("test", "test", "shops", new LoginListener()
			{
				public void onProgress(double part)
				{
				}

				public void onLogin(IShop rootShop)
				{
					myRootShop = rootShop;
					getService().setRootShop(rootShop);
				}

				public void onBadCredentials()
				{
					failure[0] = new IllegalStateException("The scenario refused the login");
				}

				public void onShopNotFound()
				{
					failure[0] = new IllegalStateException("The scenario has no shop");
				}

				public void onInterrupt()
				{
					failure[0] = new InterruptedException();
				}

				public void onFailure(Throwable e)
				{
					failure[0] = e;
				}
			}).run();
			if (failure[0] != null)
			{
				throw failure[0];
			}
		}
	}
}
