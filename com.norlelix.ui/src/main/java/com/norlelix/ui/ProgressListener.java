/*
 * Callbacks for progress as a double, text messages, completion by Throwable or TransactionResult,
 * and cancellation with a reason.
 */
package com.norlelix.ui;

import com.norlelix.resourcefw.transaction.TransactionResult;

public interface ProgressListener {
	void progress(double progress);
	void printMessage(String message);
	void finished(Throwable exception);
	void finished(TransactionResult result);
	void cancelled(Object reason);
}
