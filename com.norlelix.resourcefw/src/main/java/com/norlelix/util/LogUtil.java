/*
 * Formats each entry as one line with time, level, thread name and message, plus a stack trace
 * when there is one. The entry goes to the journal first and then to the file.
 */
package com.norlelix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends entries to the log file in the local store and to the {@link Journal}.
 */
public class LogUtil {
	private static final String LOG_FILE = "orderdesk.log";
	/**
	 * SimpleDateFormat is not thread-safe, and it is used only inside the synchronized log method.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static String getFileName() {
		return LocalStoreUtil.getLocalStorePath() + File.separator + LOG_FILE;
	}

	public static void info(String msg) {
		log("INFO", msg, null);
	}

	public static void error(String msg) {
		log("ERROR", msg, null);
	}

	public static void error(String msg, Throwable t) {
		log("ERROR", msg, t);
	}

	public static void fatal(String msg) {
		log("FATAL", msg, null);
	}

	/**
	 * Synchronized, so entries from several threads never interleave in the file.
	 */
	private static synchronized void log(String level, String msg, Throwable t) {
		String entry = FORMAT.format(new Date()) + " " + level + " [" + Thread.currentThread().getName() + "] " + msg
				+ (t == null ? "" : System.lineSeparator() + ObjectUtils.getStackTrace(t).trim());
		// The journal gets the entry even when the file cannot be written.
		Journal.getInstance().record(entry);
		// The folder is made before each write, so the first run can log without a local store.
		LocalStoreUtil.ensureLocalStoreExists();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(getFileName(), true), StandardCharsets.UTF_8)) {
			out.write(entry + System.lineSeparator());
		} catch (IOException e) {
			// the log cannot take it: the console still can
			System.err.println(entry);
		}
	}
}
