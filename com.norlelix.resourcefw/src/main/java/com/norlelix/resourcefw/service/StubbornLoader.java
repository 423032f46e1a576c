package com.norlelix.resourcefw.service;

import com.norlelix.resourcefw.asyncresources.IResource;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.util.LogUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads a resource, trying again a few times when the read fails.
 */
public class StubbornLoader<T>
{
	private static final int ATTEMPTS = 3;
	private static final long PAUSE_SECONDS = 2;

	private final T myResource;
	private final String myInclude;
	private int myFailures;

	public StubbornLoader(T resource, String include)
	{
		myResource = resource;
		myInclude = include;
	}

	/** The listener hears of the successful read; after the last failed attempt allAttemptsFailed() is called. */
	public void load(final OperationListener<T> listener)
	{
		ResourceService.getInstance().read((IResource) myResource, myInclude, new OperationListener<T>()
		{
			@Override
			public void onRead(T resource, String includeString, OperationResult result)
			{
				if (result.isSuccess())
				{
					myFailures = 0;
					listener.onRead(resource, includeString, result);
				}
				else if (++myFailures < ATTEMPTS)
				{
					CompletableFuture.delayedExecutor(PAUSE_SECONDS, TimeUnit.SECONDS).execute(() -> load(listener));
				}
				else
				{
					myFailures = 0;
					allAttemptsFailed();
				}
			}
		});
	}

	/** Called on the UI thread when no attempt succeeded. */
	protected void allAttemptsFailed()
	{
		LogUtil.error("Could not read " + myResource + " in " + ATTEMPTS + " attempts");
	}
}
