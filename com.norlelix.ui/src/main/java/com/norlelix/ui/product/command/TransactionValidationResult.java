package com.norlelix.ui.product.command;

/**
 * Outcome of TransactionValidator: success, or the text of the failed check.
 */
public class TransactionValidationResult {

	private final boolean mySuccess;
	private final String myErrorDetails;

	public TransactionValidationResult(boolean success) {
		this(success, null, null);
	}

	public TransactionValidationResult(boolean success, String errorKey, String details) {
		mySuccess = success;
		myErrorDetails = details;
	}

	public boolean isSuccess() {
		return mySuccess;
	}

	public String getErrorDetails() {
		return myErrorDetails;
	}
}
