package com.norlelix.resourcefw.transaction;

public interface TransactionListener
{
	/** The transaction ended, committed or failed; called on the UI thread. */
	void onCommit(Transaction transaction, TransactionResult result);
}
