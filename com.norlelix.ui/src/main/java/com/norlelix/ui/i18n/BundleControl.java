package com.norlelix.ui.i18n;

import com.norlelix.ui.config.ApplicationConfig;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;

/**
 * Loads message bundles for the user's locale (osgi.nl in config.ini) instead of the JVM default,
 * and never falls back to the JVM default locale.
 */
public class BundleControl extends ResourceBundle.Control {

	/**
	 * Outside a running platform (e.g. plain unit tests) the JVM default locale is used.
	 */
	public static Locale getUserLocale() {
		Locale locale = Platform.isRunning() ? ApplicationConfig.getInstance().getLocale() : null;
		return locale == null ? Locale.getDefault() : locale;
	}

	@Override
	public List<Locale> getCandidateLocales(String baseName, Locale locale) {
		return super.getCandidateLocales(baseName, getUserLocale());
	}

	@Override
	public Locale getFallbackLocale(String baseName, Locale locale) {
		return null;
	}
}
