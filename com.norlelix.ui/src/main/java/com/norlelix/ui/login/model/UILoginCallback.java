package com.norlelix.ui.login.model;

public interface UILoginCallback {

	/**
	 * result is null on an error and on an interruption (error false, message set).
	 */
	void loginFinished(LoginResult result, boolean error, String message);

	/**
	 * share is the part done so far, from 0 to 1.
	 */
	void loginProgressed(double share);
}
