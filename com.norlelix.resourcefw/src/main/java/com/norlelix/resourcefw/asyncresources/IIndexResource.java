package com.norlelix.resourcefw.asyncresources;

import com.norlelix.resourcefw.asyncresources.listeners.state.IndexResourceStateListener;

import java.util.Collection;

/**
 * A collection resource; R is the type of its items, I its own type.
 */
public interface IIndexResource<R, I> extends IResource
{
	/** Tells the state listeners that an item was added. */
	void notifyResourceAdded(R resource);

	/** Tells the state listeners that an item was removed. */
	void notifyResourceDeleted(R resource);

	/** The items loaded so far. */
	Collection<R> getItems();

	void addResourceStateListener(IndexResourceStateListener<R, I> listener);

	void removeResourceStateListener(IndexResourceStateListener<R, I> listener);
}
