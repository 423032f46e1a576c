package com.norlelix.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects what is logged between setting a marker and freezing it.
 */
public class Journal {
	private static final Journal ourInstance = new Journal();

	private final Map<String, StringBuilder> myMarked = new HashMap<String, StringBuilder>();
	private final Set<String> myOpen = new HashSet<String>();

	public static Journal getInstance() {
		return ourInstance;
	}

	/**
	 * Starts collecting afresh under the name.
	 */
	public synchronized void setMarker(String name) {
		myMarked.put(name, new StringBuilder());
		myOpen.add(name);
	}

	/**
	 * Stops collecting under the name; what was collected is kept.
	 */
	public synchronized void freezeMarker(String name) {
		myOpen.remove(name);
	}

	/**
	 * The entries collected under the name, one a line; "" when the marker was never set.
	 */
	public synchronized String getMarkedAsString(String name) {
		StringBuilder marked = myMarked.get(name);
		return marked == null ? "" : marked.toString();
	}

	synchronized void record(String entry) {
		for (String name : myOpen) {
			myMarked.get(name).append(entry).append('\n');
		}
	}
}
