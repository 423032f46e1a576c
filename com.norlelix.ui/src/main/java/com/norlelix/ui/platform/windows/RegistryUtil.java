/*
 * Turns the application's auto-start entry under the current user's Run key on or off, following
 * the StartWithWindows preference. Each registry path first calls initialize, which extracts the
 * registry DLL into the local store and passes its path to RegistryKey. getLaunchString reads the
 * command line from the machine-wide uninstall entry, and a missing entry disables auto-start.
 * initPreferences copies the registry state into the preference store, and triggerStartup later
 * writes the preference back to the registry.
 */
package com.norlelix.ui.platform.windows;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import com.norlelix.ui.config.UserPreferenceStore;
import com.norlelix.util.LocalStoreUtil;
import com.norlelix.util.LogUtil;

/*
 special tool for manipulating the registry - turn on/off auto-start option. 
 */
public class RegistryUtil
{

    //name of the library to be loaded
    private static final String LIBRARY = "jRegistryKey.dll";
    /**
     * Name of the value under the Run key; its presence means auto-start is on.
     */
    private static final String AUTO_START_VALUE = "PepperShop";
    /**
     * Preference key shared with the checkbox on the general preferences page.
     */
    public static final String START_WITH_WINDOWS = "StartWithWindows";

    //initializes the registry library and turns the auto-start option
    //on or off according to the user preferences
    public static void triggerStartup() {
        // On other systems nothing is done, and the native library is not loaded.
        if (LibraryUtil.isWindows()) {
            initialize();

            if (shouldLaunchOnStartup()) {
                String launchString = getLaunchString();
                // Without a launch string nothing is written, and an existing Run value is left as
                // it is.
                if (launchString != null) {
                    turnAutostartOn(launchString);
                }
            } else {
                turnAutostartOff();
            }
        }
    }

    public static boolean shouldLaunchOnStartup() {
        String start = UserPreferenceStore.getInstance().getString(START_WITH_WINDOWS);
        // Boolean.parseBoolean accepts "true" in any letter case; any other value, or a missing
        // one, means off.
        if (start != null && Boolean.parseBoolean(start)) {
            return true;
        }
        return false;
    }

    public static boolean canLaunchOnStartup() {
        // getLaunchString loads the native library and reads the registry, so this check has side
        // effects and may log errors.
        if (LibraryUtil.isWindows() && getLaunchString() != null) {
            return true;
        }
        return false;
    }

    public static void initPreferences() {
        initialize();
        // The registry, not the stored preference, decides the checkbox state when the page opens.
        boolean isChecked = getAutostartKey().hasValue(AUTO_START_VALUE);
        UserPreferenceStore.getInstance().putValue(START_WITH_WINDOWS, isChecked ? "true" : "false");

    }

    private static void initialize() {

        // The store directory must exist before prepareLibrary writes the DLL into it.
        LocalStoreUtil.ensureLocalStoreExists();
        RegistryKey.initialize(LibraryUtil.prepareLibrary(LIBRARY));
    }

    private static String getLaunchString() {
        try {
            initialize();
            final String uninstPath = "Software\\Microsoft\\Windows\\CurrentVersion\\"
                    + "Uninstall";
            final String pepperShopPath = "Software\\Microsoft\\Windows\\CurrentVersion\\"
                    + "Uninstall\\PepperShop";

            // first check PepperShop
            RegistryKey r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, uninstPath);
            // Returns null when the application has no uninstall entry.
            if (!r.hasSubkey("PepperShop")) {
                return null;
            }

            // and with launch string
            r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, pepperShopPath);
            if (!r.hasValue("LaunchString")) {
                return null;
            }

            // return the string
            RegistryValue value = r.getValue("LaunchString");

            // Strips one leading and one trailing double quote: "\"C:\\app\\run.exe\"" becomes
            // C:\app\run.exe, while quotes inside the string are kept.
            return value.getData().toString().replaceAll("^\\\"", "").replaceAll("\\\"$", "");
        } catch (Throwable t) {
            LogUtil.error("Error while initializing registry API", t);
        }
        return null; // failed
    }

    private static void turnAutostartOn(String launchString) {
        RegistryValue v = new RegistryValue(AUTO_START_VALUE, ValueType.REG_SZ, launchString);
        // Writes a REG_SZ value under HKEY_CURRENT_USER, so auto-start applies only to the current
        // user, and an existing value is replaced.
        getAutostartKey().setValue(v);
    }

    private static void turnAutostartOff() {
        RegistryKey key = getAutostartKey();

        // delete the value if needed
        if (key.hasValue(AUTO_START_VALUE)) {
            // Only an existing value is deleted; if it is absent nothing changes.
            key.deleteValue(AUTO_START_VALUE);
        }
    }

    private static RegistryKey getAutostartKey() {
        // get the key path ready
        String keyPath = "Software\\Microsoft\\Windows\\CurrentVersion\\"
                + "Run";
        // A new key object is created on each call; no key is cached.
        return new RegistryKey(RootKey.HKEY_CURRENT_USER, keyPath);
    }

    public static boolean hasDefaultBrowser() {
        // initialize runs outside the try block, so a failure to load the library reaches the
        // caller instead of being logged.
        if (!LibraryUtil.isWindows()) return false;

        initialize();

        try {
            RegistryKey key = new RegistryKey(RootKey.HKEY_CLASSES_ROOT, "http\\shell\\open\\command");
            // The empty name selects the key's default value, which holds the command that opens
            // http links.
            if (key.hasValue("")) {
                RegistryValue value = key.getValue("");
                String strValue = value.getStringValue();

                // A blank command counts as no default browser.
                if (strValue != null && strValue.trim().length() > 0) return true;
            }

        } catch (Throwable error) {
            LogUtil.error("Error while checking a default browser", error);
        }
        return false;
    }
}
