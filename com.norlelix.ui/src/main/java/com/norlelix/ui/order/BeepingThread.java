package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.Activator;
import com.norlelix.ui.util.SoundPlayingThread;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * BeepingThread is responsible for notifying user about new orders in the
 * system using beep sound notification. It beeps while UnseenOrderRegistry
 * holds unseen orders and plays the "new_order.wav" sound.
 * Each new order always resets the beeping sequence.
 * 
 * 
 */
public class BeepingThread
	implements Runnable, BlinkingOrderRegistryListener {

	private static final String TIMES_ON_START = "BeepingTread.timesOnStart";
	private static final String TIMES_ON_CONTINUE = "BeepingTread.timesOnContinue";
	private static final String PAUSE_SECONDS = "BeepingTread.pauseSeconds";
	private static final String TOTAL_SECONDS = "BeepingTread.totalSeconds";

	/**
	 * defaults map for beeping thread configuration properties
	 */
	public static final Map<String, String> DEFAULTS = new HashMap<String, String>();

	static {
		// Default values: 10 beeps when a sequence starts, 3 beeps per later round, 600 seconds
		// between rounds, and a 7200-second window in total.
		DEFAULTS.put(TIMES_ON_START, String.valueOf(10));
		DEFAULTS.put(TIMES_ON_CONTINUE, String.valueOf(3));
		DEFAULTS.put(PAUSE_SECONDS, String.valueOf(10 * 60));
		DEFAULTS.put(TOTAL_SECONDS, String.valueOf(2 * 60 * 60));
	}

	private final BeepingThread mySelf;
	private final int myTimesOnStart;
	private final int myTimesOnContinue;
	private final long myPauseSeconds;
	private final long myTotalSeconds;
	private final URL mySoundUrl;

	private boolean myIsStart = true;
	private int myTimes;
	private long myStartMilliseconds;

	public BeepingThread() {
		// The reset thread is an anonymous Thread, where "this" would be that thread, so the
		// monitor is kept in a field.
		mySelf = this; // monitor shared with the reset thread
		myTimesOnStart = 		
				Activator.getInstance().getPreferenceStore().getInt(TIMES_ON_START);
		myTimesOnContinue = 		
				Activator.getInstance().getPreferenceStore().getInt(TIMES_ON_CONTINUE);
		myPauseSeconds = 		
				Activator.getInstance().getPreferenceStore().getInt(PAUSE_SECONDS);
		myTotalSeconds = 		
				Activator.getInstance().getPreferenceStore().getInt(TOTAL_SECONDS);
		String fileName = "new_order.wav"; // hardcoded so far
		mySoundUrl = Activator.getInstance().getBundle()
				.getResource("sounds/" + fileName);
		UnseenOrderRegistry.getInstance().addRegistryListener(this);
	}

	/**
	 * One step per iteration, taken under the monitor. A new sequence records its start time, then
	 * plays beeps. Each beep is followed by wait(1), which briefly releases the monitor so a reset
	 * can get in. After a round comes a pause, then a shorter round, until the total window ends.
	 */
	public void run() {
		for (;;) {
			synchronized (mySelf) {
				try {
					if (UnseenOrderRegistry.getInstance().size() > 0) { // something
																		// to see
						if (myIsStart) { // started new sequence
							myStartMilliseconds = System.currentTimeMillis();
							myTimes = myTimesOnStart;
							myIsStart = false;
						} else if (System.currentTimeMillis()
								- myStartMilliseconds > myTotalSeconds * 1000) {
							// Sleeps until notified. In this class only resetSequence notifies,
							// and it sets myIsStart, so waking begins a fresh sequence. Any
							// wake-up simply re-checks the state.
							wait(); // periodic series ends
						} else if (myTimes > 0) { // play next beep of the series
							myTimes--;
							playSound();
							wait(1);
						} else {
							myTimes = myTimesOnContinue;
							wait(myPauseSeconds * 1000);
						}
					} else { 
						wait(); // no unseen orders remained
					}
				} catch (InterruptedException e) {
					// An interrupt ends the thread.
					return;
				}
			}
		}
	}

	/**
	 * join blocks until the sound finishes, so beeps never overlap. The monitor stays held while
	 * the sound plays.
	 */
	public void playSound() throws InterruptedException {
		SoundPlayingThread soundPlayingThread = new SoundPlayingThread(
				mySoundUrl);
		soundPlayingThread.start();
		soundPlayingThread.join();
	}

	public void orderAdded(IOrder myOrder) {
		resetSequence();
	};

	public void orderRemoved(IOrder myOrder) {
		// nothing
	}
	
	/**
	 * The reset runs on its own thread so the registry's caller is not blocked while the beeping
	 * thread holds the monitor during a sound.
	 */
	private void resetSequence() {
		new Thread() {
			public void run() {
				synchronized (mySelf) {
					myIsStart = true; // reseting sequence
					mySelf.notifyAll(); // tell thread to wake from possible
					// wait()
				}
			}
		}.start();		
	}

}
