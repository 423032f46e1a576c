/*
 * Process-wide access to the interface locale, stored under the "osgi.nl" key in
 * configuration/config.ini below the platform install location. The file is opened once through
 * MapFile when the singleton is first requested.
 */
package com.norlelix.ui.config;

import com.norlelix.util.LocaleUtils;
import com.norlelix.util.MapFile;

import java.io.File;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;

public class ApplicationConfig {

	private static String LOCALE_PREFERENCE = "osgi.nl";
	public static final String LANGUAGE_PARAMETER = "InterfaceLanguage";

	private MapFile configINI;

	private static volatile ApplicationConfig instance = null;

	/**
	 * Lazy singleton: synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized ApplicationConfig getInstance() {
		if (instance == null) {
			instance = new ApplicationConfig();
		}
		return instance;
	}

	private ApplicationConfig() {
		configINI = new MapFile(getConfigPath(), "=");
	}

	/**
	 * Example: an install location whose file part is /opt/app gives
	 * /opt/app/configuration/config.ini on a platform that uses "/" as the separator.
	 */
	private String getConfigPath() {
		return new StringBuilder(String.valueOf(Platform.getInstallLocation().getURL().getFile())).append(File.separator)
				.append("configuration").append(File.separator).append("config.ini").toString();
	}

	/**
	 * If the stored value is missing or empty, the platform NL string is used and written back
	 * after a round trip through LocaleUtils, so later calls read it from the file.
	 */
	public Locale getLocale() {
		String localeStr = configINI.getValue(LOCALE_PREFERENCE);
		if (localeStr == null || localeStr.length() == 0) {
			localeStr = Platform.getNL();
			setLocale(LocaleUtils.stringToLocale(localeStr));
		}
		return LocaleUtils.stringToLocale(localeStr);
	}

	public void setLocale(String locale) {
		configINI.setValue(LOCALE_PREFERENCE, locale);
	}

	public void setLocale(Locale value) {
		configINI.setValue(LOCALE_PREFERENCE, value.toString());
	}
}
