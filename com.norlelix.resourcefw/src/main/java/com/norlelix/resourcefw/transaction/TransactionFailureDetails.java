package com.norlelix.resourcefw.transaction;

/**
 * Whether a step of a transaction failed, and with what.
 */
public class TransactionFailureDetails
{
	private final Throwable myError;

	TransactionFailureDetails(Throwable error)
	{
		myError = error;
	}

	public boolean isFailure()
	{
		return myError != null;
	}

	public Throwable getErrorDetails()
	{
		return myError;
	}
}
