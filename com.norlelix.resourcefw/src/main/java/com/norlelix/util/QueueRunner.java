package com.norlelix.util;

import java.util.LinkedList;

/**
 * Hands queued items one at a time, in order, to {@link #processItem} on a worker thread of its
 * own. An item equal to one still waiting is not queued again.
 */
public abstract class QueueRunner<T> {
	private final LinkedList<T> myQueue = new LinkedList<T>();
	private Thread myWorker;

	public void queueItem(T item) {
		synchronized (myQueue) {
			if (myQueue.contains(item)) {
				return;
			}
			myQueue.add(item);
			myQueue.notify();
			if (myWorker == null) {
				myWorker = new Thread(this::run, "QueueRunner " + getClass().getName());
				myWorker.setDaemon(true);
				myWorker.start();
			}
		}
	}

	protected abstract void processItem(T item);

	private void run() {
		while (true) {
			T item;
			synchronized (myQueue) {
				while (myQueue.isEmpty()) {
					try {
						myQueue.wait();
					} catch (InterruptedException e) {
						myWorker = null;
						return;
					}
				}
				item = myQueue.removeFirst();
			}
			try {
				processItem(item);
			} catch (RuntimeException e) {
				LogUtil.error("Error processing " + item, e);
			}
		}
	}
}
