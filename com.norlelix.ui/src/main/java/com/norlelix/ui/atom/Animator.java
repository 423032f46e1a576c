/*
 * Drives a frame-by-frame animation on the SWT timer. start creates a Runner that calls nextFrame
 * at once and then every delay milliseconds, until stop clears the current runner.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Display;

public abstract class Animator {
	private Runner myCurrentRunner = null;
	private final int myDelay;

	public Animator(int delay) {
		this.myDelay = delay;
	}
	
	public void start() {
		if (myCurrentRunner == null) {
			myCurrentRunner = new Runner();
		}
	}

	public void stop() {
		myCurrentRunner = null;
	}

	private class Runner {
		public Runner() {
			tick();
		}

		private void tick() {
			nextFrame();
			Display.getCurrent().timerExec(myDelay, new Runnable() {
				@Override
				public void run() {
					// A pending timer from a stopped or replaced runner ends its chain here, so
					// stop followed by start never leaves two chains running.
					if (myCurrentRunner != Runner.this) {
						return;
					}
					Runner.this.tick();
				}
			});
		}
	}

	protected abstract void nextFrame();
}
