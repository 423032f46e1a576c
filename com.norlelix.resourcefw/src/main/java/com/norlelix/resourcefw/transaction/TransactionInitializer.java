package com.norlelix.resourcefw.transaction;

import com.norlelix.resourcefw.service.ResourceService;

/**
 * Gives a transaction the service it works with.
 */
public class TransactionInitializer
{
	private final ResourceService myService;

	public TransactionInitializer(ResourceService service)
	{
		myService = service;
	}

	/** Checks, before the transaction runs, that it has a service of a logged-in session. */
	void initialize()
	{
		if (myService == null || myService.getRootShop() == null)
		{
			throw new IllegalStateException("A transaction needs the service of a logged-in session");
		}
	}
}
