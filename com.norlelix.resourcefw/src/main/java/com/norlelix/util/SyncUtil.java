package com.norlelix.util;

public class SyncUtil {
	/**
	 * Waits on the monitor, which the caller holds, for at most the timeout. True when woken
	 * before the timeout ran out, false on time-out or interrupt.
	 */
	public static boolean wait(Object monitor, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			monitor.wait(timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return System.currentTimeMillis() < end;
	}
}
