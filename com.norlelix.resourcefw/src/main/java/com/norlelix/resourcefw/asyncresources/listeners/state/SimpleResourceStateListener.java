package com.norlelix.resourcefw.asyncresources.listeners.state;

/**
 * Told when the data of a resource changed; called on the UI thread.
 */
public interface SimpleResourceStateListener<T>
{
	void onChange(T resource);
}
