/*
 * Repeats doAction like a held spinner arrow: once at start, again after the first delay, then
 * every continue delay until stop. Each run gets its own SpinIterator, and stop clears that
 * iterator's flag, so its already scheduled timer callback returns without acting. start and the
 * timer callbacks use Display.getCurrent, so start must run on the UI thread.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Display;

/**
 * Classic widget spinner
 *
 */
public abstract class Spinner {

	private final int myContinueDelay;
	private final int myFirstDelay;
	private SpinIterator mySpinIterator = null;

	public Spinner(int firstDelay, int continueDelay) {
		myFirstDelay = firstDelay;
		myContinueDelay = continueDelay;
	}

	public void start() {
		if (mySpinIterator == null) {
			mySpinIterator = new SpinIterator();
			mySpinIterator.start();
		}
	}

	public void stop() {
		if (mySpinIterator != null) {
			mySpinIterator.stop();
			mySpinIterator = null;
		}
	}

	protected abstract void doAction();

	private class SpinIterator {

		private boolean myIsIterating;

		public SpinIterator() {
			myIsIterating = true;
		}

		public void start() {
			doAction();
			Display.getCurrent().timerExec(myFirstDelay, new Runnable() {
				@Override
				public void run() {
					continueIterations();
				}
			});
		}

		public void stop() {
			myIsIterating = false;
		}

		private void continueIterations() {
			if (!myIsIterating) {
				return;
			}
			doAction();
			Display.getCurrent().timerExec(myContinueDelay, new Runnable() {
				@Override
				public void run() {
					continueIterations();
				}
			});
		}
	}
}
