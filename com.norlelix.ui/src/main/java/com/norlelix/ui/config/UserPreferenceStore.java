package com.norlelix.ui.config;

import com.norlelix.ui.order.BeepingThread;
import com.norlelix.ui.preferences.GeneralPreferences;
import com.norlelix.util.FileSystem;
import com.norlelix.util.FinallyClose;
import com.norlelix.util.LocalStoreUtil;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A code-side persister of {@link BeepingThread} and
 * {@link GeneralPreferences} preferences
 */
public class UserPreferenceStore extends FilePreferenceStore {
	private static final String USER_PROPERTIES = "user.properties";

	/** Eclipse preferences key holding the user preferences location */
	public static final String USER_PREFERENCES_LOCATION = "com.norlelix.ui.config.UserPreferencesLocation";

	/**
	 * Single instance, created lazily by the synchronized {@link #getInstance()}
	 */
	private volatile static UserPreferenceStore instance;

	/**
	 * GeneralPreferences entries are added second, so they win over BeepingThread ones for the
	 * same key.
	 */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		DEFAULTS.putAll(BeepingThread.DEFAULTS);
		DEFAULTS.putAll(GeneralPreferences.DEFAULTS);
	}

	public static synchronized UserPreferenceStore getInstance() {
		if (instance == null) {
			instance = new UserPreferenceStore();
		}
		return instance;
	}

	private UserPreferenceStore() {
		super();
		// The super constructor binds no file, so bindTo supplies one before any value is written.
		bindTo(getUserPreferencesPath());
	}

	public String getUserPreferencesPath() {
		String p = getPreferencesPath();
		// A missing or empty Eclipse setting falls back to the local store directory.
		if (p == null || p.length() == 0) {			
			p = LocalStoreUtil.getLocalStorePath() + File.separator + USER_PROPERTIES;
		}
		// restoreIfMissing also returns true when there was nothing to copy, so the old directory
		// is deleted whenever no copy failed.
		if (restoreIfMissing(p)) {
			removeOldPathIfExists();
		}
		return p;
	}

	/**
	 * 1. Checks if the required location exists <br>
	 * 2. If not, checks there might be a file in the old location (Amsterdam)
	 * and copies its contents to the new one  <br>
	 * 3. Left the new preferences file as is otherwise
	 * 
	 * @return false only if copying the old file failed
	 */
	private boolean restoreIfMissing(String p) {
		if (!FileSystem.fileExists(p)) {
			final String oldPath = LocalStoreUtil.getOldLocalStorePath() + File.separator + USER_PROPERTIES;
			if (FileSystem.fileExists(oldPath)) {
				try {
					FileReader fr = null;
					FileWriter fw = null;
					try {
						fr = new FileReader(oldPath);
						fw = new FileWriter(p);
						char[] chars = new char[1000];
						// read returns -1 at end of file, so the loop stops at the first count
						// that is not positive.
						int r = 1;
						while (r > 0) {
							r = fr.read(chars);
							if (r > 0) {
								fw.write(chars, 0, r);
							}
						}
					} finally {
						// Both streams are closed even if the copy fails.
						FinallyClose.safeClose(fr);
						FinallyClose.safeClose(fw);
					}
				} catch (IOException e) {
					LogUtil.error("Error while copying Amsterdam/user.properties to PepperShop", e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Called to remove the old location Amsterdam 
	 */
	private void removeOldPathIfExists() {
		String p = LocalStoreUtil.getOldLocalStorePath();
		if (FileSystem.fileExists(p)) {
			FileSystem.deleteRecursively(p);
		}
	}
	
	private IEclipsePreferences getPreferences() {
		return Platform.getPreferencesService().getRootNode();
	}

	private String getPreferencesPath() {
		return getPreferences().get(USER_PREFERENCES_LOCATION, null);
	}

	@Override
	public void bindTo(String filePath) {
		super.bindTo(filePath);
		// Defaults run after the merge so only absent keys get them; each putValue saves the file
		// and notifies listeners.
		loadDefaults();
	}

	private void loadDefaults() {
		for (Map.Entry<String, String> key2value : DEFAULTS.entrySet()) {
			if (!contains(key2value.getKey())) {
				putValue(key2value.getKey(), key2value.getValue());
			}
		}
	}	
	
	public void setUserPreferencesPath(String path) {
		IEclipsePreferences store = getPreferences();
		String parentDir = new File(path).getParent();
		// If the parent directory cannot be created, the store and the stored location stay
		// unchanged.
		if (FileSystem.ensurePathExist(parentDir)) {
			// Current values are merged into the new file and win over what it already holds.
			bindTo(path);
			store.put(USER_PREFERENCES_LOCATION, path);
			try {
				// The Eclipse preferences are flushed after the save so the next start reads the
				// new location.
				save();
				store.flush();
			} catch (IOException e) {
				LogUtil.error("Error while setting a preferences path to " + path, e);
			} catch (BackingStoreException e) {
				LogUtil.error("Error while setting a preferences path to " + path, e);
			}
		}
	}
}
