package com.norlelix.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Conversions between UTF-8 text and the ASCII form of .properties files.
 */
public class CharsetUtil {
	/**
	 * Writes each *.properties file of srcDir, read as UTF-8, into dstDir under the same name with
	 * every character beyond ASCII as a \\uXXXX escape.
	 */
	public static void translateDir(String srcDir, String dstDir) {
		File[] files = new File(srcDir).listFiles((dir, name) -> name.endsWith(".properties"));
		if (files == null) {
			throw new UncheckedIOException(new FileNotFoundException(srcDir));
		}
		try {
			for (File file : files) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				if (text.startsWith("\uFEFF")) {
					text = text.substring(1);
				}
				Files.write(new File(dstDir, file.getName()).toPath(), escapeUnicode(text).getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String escapeUnicode(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c > 0x7e) {
				result.append(String.format("\\u%04x", (int) c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
