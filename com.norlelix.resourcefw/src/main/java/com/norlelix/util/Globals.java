package com.norlelix.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values of the session shared by the whole program, e.g. "Login" and "password".
 */
public class Globals {
	private static final Map<String, Object> ourValues = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void setValue(String key, Object value) {
		ourValues.put(key, value);
	}

	/**
	 * Null when nothing was set.
	 */
	public static Object getValue(String key) {
		return ourValues.get(key);
	}
}
