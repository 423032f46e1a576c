/*
 * Wraps the server call's answer; success means it carried no error message.
 */
package com.norlelix.resourcefw.creation;

/**
 * Outcome of one operation of the resource service.
 */
public class OperationResult
{
	private final ServerCallResult myServerCallResult;

	public OperationResult(ServerCallResult serverCallResult)
	{
		myServerCallResult = serverCallResult;
	}

	public boolean isSuccess()
	{
		// Throws NullPointerException if built with a null ServerCallResult.
		return myServerCallResult.getErrorMessage() == null;
	}

	public ServerCallResult getServerCallResult()
	{
		return myServerCallResult;
	}
}
