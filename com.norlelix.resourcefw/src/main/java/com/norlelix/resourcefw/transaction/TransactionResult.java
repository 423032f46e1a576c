package com.norlelix.resourcefw.transaction;

import java.util.List;

/**
 * Outcome of a transaction: the failure of its execution, if any, and those of its commit.
 */
public class TransactionResult
{
	private final TransactionFailureDetails myFailureDetails;
	private final List<TransactionFailureDetails> myCommitFailures;

	TransactionResult(Throwable error, List<TransactionFailureDetails> commitFailures)
	{
		myFailureDetails = new TransactionFailureDetails(error);
		myCommitFailures = commitFailures;
	}

	public boolean isSuccess()
	{
		return !myFailureDetails.isFailure() && myCommitFailures.isEmpty();
	}

	public TransactionFailureDetails getFailureDetails()
	{
		return myFailureDetails;
	}

	public Iterable<TransactionFailureDetails> getCommitFailures()
	{
		return myCommitFailures;
	}
}
