package com.norlelix.resourcefw.creation;

/**
 * What the server (or the transport) answered to one call.
 */
public class ServerCallResult
{
	private final String myErrorMessage;

	/** @param errorMessage null on success */
	public ServerCallResult(String errorMessage)
	{
		myErrorMessage = errorMessage;
	}

	/** null on success */
	public String getErrorMessage()
	{
		return myErrorMessage;
	}
}
