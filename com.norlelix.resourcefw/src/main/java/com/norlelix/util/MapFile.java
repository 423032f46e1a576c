package com.norlelix.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A file of "key&lt;separator&gt;value" lines held as a map and written back on every change. The
 * escapes, comments and continued lines are those of .properties files, so a config.ini stays
 * readable by the platform; comments and unchanged lines are written back as they were. A missing
 * file is an empty map.
 */
public class MapFile {
	private static final String NL = System.lineSeparator();

	private final File myFile;
	private final String mySeparator;
	/** Each line of the file as {key or null for a comment, text as read}. */
	private final List<String[]> myLines = new ArrayList<String[]>();
	private final Map<String, String> myMap = new LinkedHashMap<String, String>();

	public MapFile(String path, String separator) {
		myFile = new File(path);
		mySeparator = separator;
		if (myFile.isFile()) {
			try {
				parse(new String(Files.readAllBytes(myFile.toPath()), StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				LogUtil.error("Error reading " + path, e);
			}
		}
	}

	/**
	 * A copy of the entries, in file order.
	 */
	public synchronized Map<String, String> getMap() {
		return new LinkedHashMap<String, String>(myMap);
	}

	/**
	 * Null when the key is missing.
	 */
	public synchronized String getValue(String key) {
		return myMap.get(key);
	}

	public synchronized void setValue(String key, String value) {
		Map<String, String> map = getMap();
		map.put(key, value);
		setMap(map);
	}

	/**
	 * Makes the entries those of the map and writes the file.
	 */
	public synchronized void setMap(Map<String, String> map) {
		StringBuilder text = new StringBuilder();
		Set<String> written = new HashSet<String>();
		for (String[] line : myLines) {
			String key = line[0];
			if (key == null) {
				text.append(line[1]).append(NL);
			} else if (map.containsKey(key) && written.add(key)) {
				text.append(Objects.equals(map.get(key), myMap.get(key)) ? line[1] : format(key, map.get(key))).append(NL);
			}
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (written.add(entry.getKey())) {
				text.append(format(entry.getKey(), entry.getValue())).append(NL);
			}
		}
		myLines.clear();
		myMap.clear();
		parse(text.toString());
		try {
			File parent = myFile.getAbsoluteFile().getParentFile();
			FileSystem.ensurePathExist(parent.getPath());
			Files.write(myFile.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			LogUtil.error("Error writing " + myFile, e);
		}
	}

	private void parse(String text) {
		StringBuilder raw = new StringBuilder();
		StringBuilder logical = new StringBuilder();
		for (String line : text.split("\r?\n|\r")) {
			if (raw.length() > 0) {
				raw.append(NL);
				logical.append(line.stripLeading());
			} else {
				logical.append(line);
			}
			raw.append(line);
			int backslashes = 0;
			while (backslashes < line.length() && line.charAt(line.length() - 1 - backslashes) == '\\') {
				backslashes++;
			}
			if (backslashes % 2 == 1) {
				// continued on the next line
				logical.setLength(logical.length() - 1);
				continue;
			}
			addLine(raw.toString(), logical.toString().stripLeading());
			raw.setLength(0);
			logical.setLength(0);
		}
		if (raw.length() > 0) {
			addLine(raw.toString(), logical.toString().stripLeading());
		}
	}

	private void addLine(String raw, String content) {
		if (content.isEmpty() || content.startsWith("#") || content.startsWith("!")) {
			myLines.add(new String[] {null, raw});
			return;
		}
		int at = content.indexOf(mySeparator);
		String key = unescape((at < 0 ? content : content.substring(0, at)).trim());
		myLines.add(new String[] {key, raw});
		myMap.put(key, at < 0 ? "" : unescape(content.substring(at + mySeparator.length()).stripLeading()));
	}

	private String format(String key, String value) {
		String text = escape(value == null ? "" : value);
		return escape(key) + mySeparator + (text.startsWith(" ") ? "\\" + text : text);
	}

	private static String escape(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\': result.append("\\\\"); break;
			case '\n': result.append("\\n"); break;
			case '\r': result.append("\\r"); break;
			case '\t': result.append("\\t"); break;
			default: result.append(c);
			}
		}
		return CharsetUtil.escapeUnicode(result.toString());
	}

	private static String unescape(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\' || i + 1 == text.length()) {
				result.append(c);
				continue;
			}
			c = text.charAt(++i);
			if (c == 'u' && i + 4 < text.length()) {
				result.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				result.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'f' ? '\f' : c);
			}
		}
		return result.toString();
	}
}
