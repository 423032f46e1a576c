package com.norlelix.util;

/**
 * Process-wide switches.
 */
public class ModelParameters {
	/**
	 * Set by tests: fixed English texts and immediate garbage collection.
	 */
	public static boolean testRun = false;
	/**
	 * Records each product save as a replayable scenario.
	 */
	public static boolean saveTransactions = false;
}
