/*
 * One shared instance takes DialogItems through queueItem, and the QueueRunner base hands them to
 * processItem. Each item gets a new thread that passes the work to a NotifyListenersRunner and
 * waits on a private lock until the box is closed or the worker has finished.
 */
package com.norlelix.ui.util;

import com.norlelix.resourcefw.service.NotifyListenersRunner;
import com.norlelix.util.QueueRunner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DialogUtil extends QueueRunner<DialogItem> {

	private static final DialogUtil instance = new DialogUtil();

	public static void showErrorMessage(Shell shell, String title, String message) {
		instance.queueItem(new DialogItem(shell, title, message));
	}

	public static void showErrorMessage(DialogItem item) {
		instance.queueItem(item);
	}

	@Override
	protected void processItem(final DialogItem item) {
		// A separate thread lets processItem return at once while this thread blocks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object mutex = new Object();
				// The lock is held while execute is called, and the notify needs the same lock.
				// When doRun runs on another thread, its notify cannot fire before wait() has
				// released the lock.
				synchronized (mutex) {
					new NotifyListenersRunner() {
						@Override
						public void doRun() {
							try {
							if (item.getWorker() == null) {
								MessageBox messageBox = new MessageBox(item.getShell(), SWT.ICON_ERROR | SWT.OK);
								messageBox.setText(item.getTitle());
								messageBox.setMessage(item.getMessage());
								// open blocks until the user dismisses the box, so the notify
								// below follows the box's closing.
								messageBox.open();
							} else {
								item.getWorker().run();
							}
							} finally {
								// The notify sits in finally, so the waiting thread is released
								// even when the box or the worker throws.
								synchronized(mutex) {
									mutex.notify();
								}
							}
						}

					}.execute();

					try {
						mutex.wait();
					} catch (InterruptedException e) {
						// keep the interrupt status and let the thread finish
						Thread.currentThread().interrupt();
					}
				}
			}
		}).start();
	}

}
