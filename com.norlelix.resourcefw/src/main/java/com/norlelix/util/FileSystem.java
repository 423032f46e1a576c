package com.norlelix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * File helpers. Temporary files all go into one folder of this run of the program, which
 * {@link #cleanTempDir()} empties and the end of the run removes.
 */
public class FileSystem {
	private static File ourTempDir;

	/**
	 * A new empty file in the temporary folder; a dot is put before a suffix that lacks one.
	 */
	public static File createTempFile(String prefix, String suffix) {
		try {
			return File.createTempFile(prefix, suffix.startsWith(".") ? suffix : "." + suffix, getTempDir());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes the files in the temporary folder.
	 */
	public static synchronized void cleanTempDir() {
		File[] files = ourTempDir == null ? null : ourTempDir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteRecursively(file.getPath());
			}
		}
	}

	private static synchronized File getTempDir() throws IOException {
		if (ourTempDir == null || !ourTempDir.isDirectory()) {
			final File dir = Files.createTempDirectory("orderdesk").toFile();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteRecursively(dir.getPath())));
			ourTempDir = dir;
		}
		return ourTempDir;
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static void deleteRecursively(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child.getPath());
			}
		}
		file.delete();
	}

	/**
	 * Creates the folder with its parents; true when it exists afterwards.
	 */
	public static boolean ensurePathExist(String dir) {
		File file = new File(dir);
		return file.mkdirs() || file.isDirectory();
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * The file's text, read as UTF-8.
	 */
	public static String fileToString(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Reads and closes the stream.
	 */
	public static Properties loadProperties(InputStream in) throws IOException {
		try (InputStream stream = in) {
			Properties result = new Properties();
			result.load(stream);
			return result;
		}
	}
}
