/*
 * Guards registry helpers by platform: both act only on Windows. Elsewhere auto-start does nothing
 * and hasDefaultBrowser reports false.
 */
package com.norlelix.ui.util;

import com.norlelix.ui.platform.windows.LibraryUtil;
import com.norlelix.ui.platform.windows.RegistryUtil;

public class EnvironmentUtil {

	public static void triggerAutoStart() {
		if (LibraryUtil.isWindows()) {
			RegistryUtil.triggerStartup();
		}
	}

	public static boolean hasDefaultBrowser() {
		if (LibraryUtil.isWindows()) {
			return RegistryUtil.hasDefaultBrowser();
		}
		return false;
	}

}
