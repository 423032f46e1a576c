package com.norlelix.resourcefw.impl;

/**
 * The server answered a request with an error status.
 */
public class ServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int myStatus;

	public ServerException(int status, String message)
	{
		super(message);
		myStatus = status;
	}

	public int getStatus()
	{
		return myStatus;
	}
}
