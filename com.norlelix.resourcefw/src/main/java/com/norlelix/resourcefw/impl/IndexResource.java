/*
 * Keeps the current items of a collection resource and reconciles them with each listing. apply
 * resolves every listed element to its resource through Server, then setItems removes items no
 * longer listed and adds new ones, firing one removed or added callback per change.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;
import com.norlelix.resourcefw.creation.IResourceCreation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A collection resource holding the items the server last listed.
 */
public abstract class IndexResource<R, I> extends AbstractResource implements IIndexResource<R, I>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Copy-on-write lists let the loops in setItems and the notify methods run over a snapshot
	 * while items or listeners change.
	 */
	private final List<R> myItems = new CopyOnWriteArrayList<R>();
	/**
	 * Transient, so initTransientState recreates it both in the constructor and after
	 * deserialization.
	 */
	private transient List<IndexResourceStateListener<R, I>> myListeners;

	protected IndexResource(String url)
	{
		super(url);
		initTransientState();
	}

	@Override
	protected void initTransientState()
	{
		myListeners = new CopyOnWriteArrayList<IndexResourceStateListener<R, I>>();
	}

	public Collection<R> getItems()
	{
		return myItems;
	}

	/** Takes a listing: its elements become the items. */
	@Override
	@SuppressWarnings("unchecked")
	public void apply(Node listing)
	{
		List<R> items = new ArrayList<R>();
		for (Node element : listing.getChildren())
		{
			items.add((R) Server.get().apply(element));
		}
		setItems(items);
	}

	/** Makes the items those given, telling the listeners which left and which came. */
	public void setItems(List<R> items)
	{
		// Removals come first, then additions: with items [a, b] and a listing [b, c], a is
		// removed, b is skipped as already present and c is appended. Listing order is not applied
		// to kept items.
		for (R item : myItems)
		{
			if (!items.contains(item))
			{
				remove(item);
			}
		}
		for (R item : items)
		{
			add(item);
		}
		setLoaded();
	}

	public void add(R item)
	{
		// contains uses equals, so a duplicate in a listing yields one item and one callback.
		if (!myItems.contains(item))
		{
			myItems.add(item);
			notifyResourceAdded(item);
		}
	}

	public void remove(R item)
	{
		if (myItems.remove(item))
		{
			notifyResourceDeleted(item);
		}
	}

	public void notifyResourceAdded(R resource)
	{
		for (IndexResourceStateListener<R, I> listener : myListeners)
		{
			listener.onChildAdded(resource);
		}
	}

	public void notifyResourceDeleted(R resource)
	{
		for (IndexResourceStateListener<R, I> listener : myListeners)
		{
			listener.onChildRemoved(resource);
		}
	}

	public void addResourceStateListener(IndexResourceStateListener<R, I> listener)
	{
		myListeners.add(listener);
	}

	public void removeResourceStateListener(IndexResourceStateListener<R, I> listener)
	{
		myListeners.remove(listener);
	}

	@Override
	public Iterable<?> getStateListeners()
	{
		return myListeners;
	}

	/** A blank change set for a new item of the collection. */
	public IResourceCreation newCreation()
	{
		return new Creation(null, this);
	}
}
