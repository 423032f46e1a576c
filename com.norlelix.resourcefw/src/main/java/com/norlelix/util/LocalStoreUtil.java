package com.norlelix.util;

import java.io.File;

/**
 * The per-user folder where the program keeps its files: under %APPDATA% where there is one,
 * otherwise a hidden folder in the home folder. The old folder is the one earlier releases used;
 * its preferences are moved over once.
 */
public class LocalStoreUtil {
	public static String getLocalStorePath() {
		return getStorePath("OrderDesk");
	}

	public static String getOldLocalStorePath() {
		return getStorePath("Amsterdam");
	}

	public static void ensureLocalStoreExists() {
		FileSystem.ensurePathExist(getLocalStorePath());
	}

	private static String getStorePath(String name) {
		String appData = System.getenv("APPDATA");
		return appData != null && appData.length() > 0 ? appData + File.separator + name :
			System.getProperty("user.home") + File.separator + "." + name.toLowerCase();
	}
}
