package com.norlelix.resourcefw.transaction;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.creation.ServerCallResult;
import com.norlelix.resourcefw.impl.Creation;
import com.norlelix.resourcefw.impl.IndexResource;
import com.norlelix.resourcefw.impl.Node;
import com.norlelix.resourcefw.impl.Server;
import com.norlelix.resourcefw.impl.SimpleResource;
import com.norlelix.resourcefw.service.NotifyListenersRunner;
import com.norlelix.resourcefw.service.ResourceService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Changes made in one go in the background: start() runs execute(), whose create, update and
 * delete reach the server at once; the commit then reads the changed collections again, so that
 * they show the changes, and tells the listeners on the UI thread.
 */
public abstract class Transaction
{
	private final TransactionInitializer myInitializer;
	private final List<TransactionListener> myListeners = new CopyOnWriteArrayList<TransactionListener>();
	private final Map<SimpleResource<?>, Node> myUpdated = new LinkedHashMap<SimpleResource<?>, Node>();
	private final Map<SimpleResource<?>, IndexResource<?, ?>> myDeleted = new LinkedHashMap<SimpleResource<?>, IndexResource<?, ?>>();
	private final Set<IndexResource<?, ?>> myChangedIndexes = new LinkedHashSet<IndexResource<?, ?>>();
	/** The resources updated so far by the transaction running on this thread, as the server sent them back. */
	private static final ThreadLocal<Map<SimpleResource<?>, Node>> ourUpdated = new ThreadLocal<Map<SimpleResource<?>, Node>>();

	public Transaction(ResourceService service)
	{
		this(new TransactionInitializer(service));
	}

	public Transaction(TransactionInitializer initializer)
	{
		myInitializer = initializer;
	}

	public void addTransactionListener(TransactionListener listener)
	{
		myListeners.add(listener);
	}

	/** Starts the transaction in the background and returns. */
	public void start()
	{
		Thread thread = new Thread(this::run, "Transaction");
		thread.setDaemon(true);
		thread.start();
	}

	/** Makes the changes with create, update and delete; runs in the background. */
	protected abstract void execute();

	/** Creates the new item of the creation's collection and returns it. */
	protected ISimpleResource create(IResourceCreation creation)
	{
		IndexResource<?, ?> index = (IndexResource<?, ?>) creation.getIndexResource();
		Node answer = call("POST", index.getUrl(), ((Creation) creation).toNode());
		myChangedIndexes.add(index);
		return (ISimpleResource) Server.get().apply(answer);
	}

	/** Sends the changes of a creation made by the resource's getResourceCreation(). */
	protected void update(IResourceCreation creation)
	{
		SimpleResource<?> resource = (SimpleResource<?>) creation.getSimpleResource();
		myUpdated.put(resource, call("PUT", resource.getUrl(), ((Creation) creation).toNode()));
	}

	protected void delete(ISimpleResource resource, IIndexResource index)
	{
		call("DELETE", resource.getUrl(), null);
		myDeleted.put((SimpleResource<?>) resource, (IndexResource<?, ?>) index);
		myChangedIndexes.add((IndexResource<?, ?>) index);
	}

	/** The resource as updated by the transaction running on this thread, or null: later changes start from it. */
	public static Node getUpdated(SimpleResource<?> resource)
	{
		Map<SimpleResource<?>, Node> updated = ourUpdated.get();
		return updated == null ? null : updated.get(resource);
	}

	private Node call(String method, String url, Node body)
	{
		try
		{
			return Server.get().call(method, url, body);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void run()
	{
		Throwable error = null;
		ourUpdated.set(myUpdated);
		try
		{
			myInitializer.initialize();
			execute();
		}
		catch (Throwable t)
		{
			error = t;
		}
		ourUpdated.remove();
		final List<TransactionFailureDetails> commitFailures = new ArrayList<TransactionFailureDetails>();
		final List<Node> listings = new ArrayList<Node>();
		final List<IndexResource<?, ?>> listed = new ArrayList<IndexResource<?, ?>>();
		for (IndexResource<?, ?> index : myChangedIndexes)
		{
			if (index.isLoaded())
			{
				try
				{
					listings.add(Server.get().get(index.getUrl()));
					listed.add(index);
				}
				catch (Exception e)
				{
					commitFailures.add(new TransactionFailureDetails(e));
				}
			}
		}
		final TransactionResult result = new TransactionResult(error, commitFailures);
		new NotifyListenersRunner()
		{
			@Override
			public void doRun()
			{
				commit(listed, listings);
				for (TransactionListener listener : myListeners)
				{
					listener.onCommit(Transaction.this, result);
				}
			}
		}.execute();
	}

	/** Shows the changes in the resources, on the UI thread. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void commit(List<IndexResource<?, ?>> listed, List<Node> listings)
	{
		for (Map.Entry<SimpleResource<?>, Node> updated : myUpdated.entrySet())
		{
			updated.getKey().apply(updated.getValue());
		}
		OperationResult deleted = new OperationResult(new ServerCallResult(null));
		for (Map.Entry<SimpleResource<?>, IndexResource<?, ?>> entry : myDeleted.entrySet())
		{
			((IndexResource) entry.getValue()).remove(entry.getKey());
			for (Object listener : entry.getKey().getStateListeners())
			{
				if (listener instanceof OperationListener)
				{
					((OperationListener) listener).onDelete(entry.getKey(), deleted);
				}
			}
		}
		for (int i = 0; i < listed.size(); i++)
		{
			listed.get(i).apply(listings.get(i));
		}
	}
}
