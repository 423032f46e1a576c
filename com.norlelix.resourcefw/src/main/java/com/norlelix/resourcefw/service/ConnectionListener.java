package com.norlelix.resourcefw.service;

/**
 * Told when requests to the server start failing and when one gets through again; called on the
 * thread of the request.
 */
public interface ConnectionListener
{
	void connectionLost();

	void connectionRestored();
}
