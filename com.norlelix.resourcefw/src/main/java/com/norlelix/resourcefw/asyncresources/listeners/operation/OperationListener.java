package com.norlelix.resourcefw.asyncresources.listeners.operation;

import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.OperationResult;

/**
 * Told about the outcome of an operation of the resource service, on the UI thread. A listener
 * overrides the callbacks it cares for.
 */
public abstract class OperationListener<T>
{
	/** A read finished, successfully or not. */
	public void onRead(T resource, String includeString, OperationResult result)
	{
	}

	/** The resource was deleted. */
	public void onDelete(T resource, OperationResult result)
	{
	}

	/** An update finished; the typed listeners pass it to their own onUpdate. */
	public void onUpdated(IResourceCreation creation, T resource, OperationResult result)
	{
	}
}
