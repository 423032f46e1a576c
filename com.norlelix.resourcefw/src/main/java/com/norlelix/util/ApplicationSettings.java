package com.norlelix.util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;

/**
 * Settings shipped with the program in settings.properties beside this class. The shop server's
 * address can be given at start with the system property orderdesk.server.
 */
public class ApplicationSettings {
	private static final String SERVER_PROPERTY = "orderdesk.server";
	private static Properties ourSettings;

	public static String getCorporateServerAddress() {
		return System.getProperty(SERVER_PROPERTY, getSettings().getProperty("server.address", "http://localhost:3000"));
	}

	public static String getRevisionName() {
		return getSettings().getProperty("revision.name");
	}

	/**
	 * Null when the settings give no date in the form yyyy-MM-dd.
	 */
	public static Date getRevisionDate() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(getSettings().getProperty("revision.date", ""));
		} catch (ParseException e) {
			LogUtil.error("Bad revision date in settings", e);
			return null;
		}
	}

	private static synchronized Properties getSettings() {
		if (ourSettings == null) {
			try {
				ourSettings = FileSystem.loadProperties(Objects.requireNonNull(
						ApplicationSettings.class.getResourceAsStream("settings.properties"), "settings.properties"));
			} catch (IOException e) {
				LogUtil.error("Cannot read the application settings", e);
				ourSettings = new Properties();
			}
		}
		return ourSettings;
	}
}
