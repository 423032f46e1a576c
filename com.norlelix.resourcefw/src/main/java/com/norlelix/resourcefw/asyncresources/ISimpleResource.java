package com.norlelix.resourcefw.asyncresources;

import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IResourceCreation;

/**
 * A single resource; T is its own type.
 */
public interface ISimpleResource<T> extends IResource
{
	/** Tells the state listeners that the data of the resource changed. */
	void notifyResourceStateChanged(T resource);

	void addResourceStateListener(SimpleResourceStateListener<T> listener);

	void removeResourceStateListener(SimpleResourceStateListener<T> listener);

	/** A new change set pre-filled from this resource, to be sent with an update. */
	IResourceCreation getResourceCreation();
}
