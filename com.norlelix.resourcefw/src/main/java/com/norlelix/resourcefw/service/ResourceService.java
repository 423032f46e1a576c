package com.norlelix.resourcefw.service;

import com.norlelix.model.datatypes.TransportException;
import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IResource;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.creation.ServerCallResult;
import com.norlelix.resourcefw.impl.AbstractResource;
import com.norlelix.resourcefw.impl.Creation;
import com.norlelix.resourcefw.impl.IndexResource;
import com.norlelix.resourcefw.impl.Node;
import com.norlelix.resourcefw.impl.Server;
import com.norlelix.resourcefw.impl.ServerException;
import com.norlelix.resourcefw.impl.SimpleResource;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the shop server. Reads and updates run in the background; their listeners, and
 * the state listeners of the resources they change, are called on the UI thread.
 */
public class ResourceService
{
	/** The collections of the root shop read at login. */
	private static final String[] LOGIN_COLLECTIONS = { "workflow_items", "delivery_methods", "payment_methods", "buyers", "products" };

	private static final ResourceService ourInstance = new ResourceService();

	private final ExecutorService myWorkers = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "Shop server requests");
		thread.setDaemon(true);
		return thread;
	});
	private volatile IShop myRootShop;

	public static ResourceService getInstance()
	{
		NotifyListenersRunner.findDisplay();
		return ourInstance;
	}

	/**
	 * The login: when run, it reads the account's shop from rootPath ("shops") and the collections
	 * of the shop the application shows, and tells the listener its progress and one outcome.
	 */
	public Runnable getLoginSequence(final String login, final String password, final String rootPath, final LoginListener listener)
	{
		return () -> {
			Server server = Server.get();
			server.open(login, password);
			try
			{
				listener.onProgress(0);
				Node shops = server.get(server.absolute("/" + rootPath));
				if (shops.getChildren().isEmpty())
				{
					listener.onShopNotFound();
					return;
				}
				IShop shop = (IShop) server.apply(shops.getChildren().get(0));
				for (int i = 0; i < LOGIN_COLLECTIONS.length; i++)
				{
					if (Thread.currentThread().isInterrupted())
					{
						listener.onInterrupt();
						return;
					}
					listener.onProgress((i + 1.0) / (LOGIN_COLLECTIONS.length + 1));
					AbstractResource index = server.resource(shop.getUrl() + "/" + LOGIN_COLLECTIONS[i]);
					Node listing;
					try
					{
						listing = server.get(index.getUrl());
					}
					catch (ServerException e)
					{
						if (e.getStatus() != 404)
						{
							throw e;
						}
						// a collection the server does not have is empty
						listing = new Node(LOGIN_COLLECTIONS[i]);
					}
					index.apply(listing);
				}
				listener.onProgress(1);
				listener.onLogin(shop);
			}
			catch (ServerException e)
			{
				if (e.getStatus() == 401)
				{
					listener.onBadCredentials();
				}
				else
				{
					listener.onFailure(e);
				}
			}
			catch (TransportException e)
			{
				listener.onFailure(new RuntimeException(e.getMessage(), e));
			}
		};
	}

	public void setRootShop(IShop shop)
	{
		myRootShop = shop;
	}

	public IShop getRootShop()
	{
		return myRootShop;
	}

	public void read(IResource resource, OperationListener<?> listener)
	{
		read(resource, resource.getDefaultInclude(), listener);
	}

	/** Reads the resource and what the include string names; then listener.onRead. */
	public void read(IResource resource, String include, OperationListener<?> listener)
	{
		read(resource.getUrl(), include, listener);
	}

	/** Reads the orders of the shop not seen yet. */
	public void readUnseenOrders(IShop shop, String include, OperationListener<IOrders> listener)
	{
		read(shop.getUrl() + "/orders?seen=false", include, listener);
	}

	/** Reads the orders of the shop created in [begin, end); a null bound is left open. */
	public void readOrdersForPeriod(IShop shop, Date begin, Date end, String include, OrdersOperationListener listener)
	{
		read(shop.getUrl() + "/orders?" + timeQuery("from", begin) + "&" + timeQuery("to", end), include, listener);
	}

	static String timeQuery(String name, Date time)
	{
		String text = SimpleResource.formatDate(time);
		return text == null ? "" : name + "=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	void read(final String url, final String include, final OperationListener<?> listener)
	{
		myWorkers.execute(() -> {
			List<Node> loaded = null;
			Exception failure = null;
			try
			{
				loaded = Server.get().fetch(url, include);
			}
			catch (Exception e)
			{
				failure = e;
			}
			final List<Node> fetched = loaded;
			final OperationResult operationResult = result(failure);
			new NotifyListenersRunner()
			{
				@Override
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public void doRun()
				{
					AbstractResource resource = Server.get().resource(url);
					if (fetched != null)
					{
						Server.get().applyFetched(url, fetched);
					}
					for (OperationListener operationListener : operationListeners(resource, listener))
					{
						operationListener.onRead(resource, include, operationResult);
					}
				}
			}.execute();
		});
	}

	/** Sends the changes of a creation made by getResourceCreation(); then listener.onUpdated. */
	public void update(final IResourceCreation creation, final OperationListener<?> listener)
	{
		myWorkers.execute(() -> {
			SimpleResource<?> resource = (SimpleResource<?>) creation.getSimpleResource();
			Node answer = null;
			Exception failure = null;
			try
			{
				answer = Server.get().call("PUT", resource.getUrl(), ((Creation) creation).toNode());
			}
			catch (Exception e)
			{
				failure = e;
			}
			final Node updated = answer;
			final OperationResult operationResult = result(failure);
			new NotifyListenersRunner()
			{
				@Override
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public void doRun()
				{
					if (updated != null)
					{
						resource.apply(updated);
					}
					for (OperationListener operationListener : operationListeners(resource, listener))
					{
						operationListener.onUpdated(creation, resource, operationResult);
					}
				}
			}.execute();
		});
	}

	private static OperationResult result(Exception failure)
	{
		String message = failure == null ? null : failure.getMessage() == null ? failure.toString() : failure.getMessage();
		return new OperationResult(new ServerCallResult(message));
	}

	/** The listener of an operation and the state listeners of its resource that hear about operations. */
	static List<OperationListener<?>> operationListeners(AbstractResource resource, OperationListener<?> listener)
	{
		List<OperationListener<?>> result = new ArrayList<OperationListener<?>>();
		result.add(listener);
		for (Object stateListener : resource.getStateListeners())
		{
			if (stateListener instanceof OperationListener && stateListener != listener)
			{
				result.add((OperationListener<?>) stateListener);
			}
		}
		return result;
	}

	/** A blank creation of a new item of the collection: IProductCreation for products, IBinaryResourceCreation for binary resources. */
	public IResourceCreation createResourceData(IIndexResource index)
	{
		return ((IndexResource<?, ?>) index).newCreation();
	}

	public void addConnectionListener(ConnectionListener listener)
	{
		Server.get().addConnectionListener(listener);
	}

	public void removeConnectionListener(ConnectionListener listener)
	{
		Server.get().removeConnectionListener(listener);
	}
}
