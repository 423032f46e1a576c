package com.norlelix.util;

import java.io.Closeable;
import java.io.IOException;

public class FinallyClose {
	/**
	 * Closes the stream if there is one; a failure is logged, not thrown.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			LogUtil.error("Error closing " + closeable, e);
		}
	}
}
