/*
 * Validates a batch of UI operations, turns them into edit commands, lets a preparer get them
 * ready, and then runs them as a transaction. The outcome reaches the caller only through the
 * progress listener, never as a return value. save sets a static running flag and starts a fresh
 * static log. The flag is cleared on whichever path ends the run: an exception caught in save, the
 * preparer's failed callback, or the end of prepared() once transaction.start has returned.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.test.ScenarioSaver;
import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.resourcefw.transaction.TransactionListener;
import com.norlelix.resourcefw.transaction.TransactionResult;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.product.OperationsLogger;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.ProgressRatios;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.util.LogUtil;
import com.norlelix.util.ModelParameters;

import java.util.List;

/**
 * Class providing service for form actions convertion into transaction and persisting it.
 * The transaction result is reported through the progressListener.
 */

public class CommandSaver implements ProgressRatios {

	private ISaverAccess access;
	/**
	 * One-element array that holds the flag and also serves as its lock; being static, it is
	 * shared by every instance and read by isRunning.
	 */
	private static boolean[] running = new boolean[1];
	/**
	 * Static text log, replaced at the start of each save; addLog and getTransactionLog lock on
	 * whichever buffer is current.
	 */
	private static StringBuffer transactionLog = new StringBuffer();

	private BinaryResourceSupplier binarySupplier;
	private ICommandsPreparer commandsPreparer;
	private IProducts products;

	public CommandSaver(ISaverAccess access, IProducts products, BinaryResourceSupplier binarySupplier, ICommandsPreparer commandPreparer) {
		this.access = access;
		this.binarySupplier = binarySupplier;
		this.commandsPreparer = commandPreparer;
		this.products = products;
	}

	/**
	 * Anything thrown during validation, command loading or the preparer call is caught, passed to
	 * listener.finished(Throwable) and logged, and the flag is cleared; nothing is rethrown to the
	 * caller.
	 */
	public void save(Iterable<IInterfaceOperation> operations, final ProgressListener listener) {
		synchronized (running) {
			running[0] = true;
			transactionLog = new StringBuffer();
		}
		try {
			addLog("Starting a transaction");
			// The input operations are recorded through ScenarioSaver only when the global
			// parameter is on, and this happens before validation.
			if (ModelParameters.saveTransactions) {
				ScenarioSaver.start();
				ScenarioSaver.saveInput(operations);
			}
			TransactionValidationResult result = new TransactionValidator().validate(operations);
			// A validation failure is thrown as a RuntimeException so that the catch below reports
			// it to the listener like any other error.
			if (!result.isSuccess()) {
				LogUtil.error("ValidationError, action log:\n" + OperationsLogger.getInstance().getLog());
				throw new RuntimeException(result.getErrorDetails());
			}
			doSave(operations, listener);
		} catch (final Throwable t) {
			listener.finished(t);
			synchronized (running) {
				running[0] = false;
			}
			LogUtil.error("Error in transaction", t);
		}
	}

	public static boolean isRunning() {
		synchronized (running) {
			return running[0];
		}
	}

	/**
	 * The transaction is created only inside prepared(), so when the preparer calls failed() the
	 * run ends without any transaction having existed.
	 */
	private void doSave(Iterable<IInterfaceOperation> operations, final ProgressListener progressListener) {
		final List<IEditCommand> commands = new CommandsLoader(products, binarySupplier, progressListener).load(operations);
		CommandsPreparerListener commandsPreparerListener = new CommandsPreparerListener() {

			@Override
			public void prepared() {
				final Transaction transaction = access.getTransaction(new CommandSequence(commands), progressListener);
				addLog("Starting the transaction");
				try {
					transaction.addTransactionListener(new TransactionListener() {
						@Override
						public void onCommit(Transaction transaction, TransactionResult result) {
							try {
								// Progress is set to 1.0 before finished is called. The finally
								// block dumps the log for a failed result even if progress or
								// addLog throws.
								progressListener.progress(1.0);
								addLog("Transaction is complete. Updating UI");
							} finally {
								if (!result.isSuccess()) {
									LogUtil.error("Transaction is insuccessful. Details: " + getTransactionLog());
								}
							}
							progressListener.finished(result);
						}
					});
					transaction.start();
				} catch (Throwable t) {
					// Errors from registering the listener or from start are reported as
					// finished(Throwable), and the finally block still dumps the log.
					try {
						t.printStackTrace();
						LogUtil.error("Error in a transaction: ", t);
						addLog("Transaction failed. Updating UI");
						progressListener.finished(t);
						addLog("Done updating UI");
					} finally {
						LogUtil.error("Failure details: " + getTransactionLog());
					}
				} finally {
					// This runs as soon as start returns or throws, which can be before onCommit
					// has been called.
					synchronized (running) {
						running[0] = false;
					}
				}
			}

			@Override
			public void failed(Object failure) {
				addLog("Transaction cancelled");
				progressListener.cancelled(failure);
				addLog("Done updating UI");
				synchronized (running) {
					running[0] = false;
				}
			}
		};
		commandsPreparer.prepare(commands, commandsPreparerListener, progressListener);
	}

	/**
	 * Each call appends one line; the method is static, so any code can add to the current save's
	 * log.
	 */
	public static void addLog(String text) {
		synchronized (transactionLog) {
			transactionLog.append(text);
			transactionLog.append("\n");
		}
	}

	public static String getTransactionLog() {
		synchronized (transactionLog) {
			return transactionLog.toString();
		}
	}
}
