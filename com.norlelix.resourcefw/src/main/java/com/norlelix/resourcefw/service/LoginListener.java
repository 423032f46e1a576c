package com.norlelix.resourcefw.service;

import com.norlelix.resourcefw.asyncresources.IShop;

/**
 * Told about the progress and the one outcome of a login sequence, on the thread that runs it.
 */
public interface LoginListener
{
	void onProgress(double part);

	void onLogin(IShop rootShop);

	/** The server refused the login and password. */
	void onBadCredentials();

	/** The account has no shop. */
	void onShopNotFound();

	/** The login thread was interrupted. */
	void onInterrupt();

	/** Any other error; its cause is a TransportException when the server could not be reached. */
	void onFailure(Throwable e);
}
