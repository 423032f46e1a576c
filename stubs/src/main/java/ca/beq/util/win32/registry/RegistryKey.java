// Stand-in for jRegistryKey's RegistryKey, keeping keys in ~/.orderdesk/registry.properties, not the Windows registry.
package ca.beq.util.win32.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A key named by its root and its backslash-separated path. Each value is one property, named
 * "ROOT\path|value name" and holding the value's text. A subkey exists while a value lies under it.
 */
public class RegistryKey {
	private static File store;

	private final String keyName;

	/** No native library is loaded here: this only makes the store ready; dllPath is unused. */
	public static void initialize(String dllPath) {
		store = new File(System.getProperty("user.home"), ".orderdesk" + File.separator + "registry.properties");
	}

	public RegistryKey(RootKey root, String path) {
		keyName = root.name() + "\\" + path;
	}

	public boolean hasSubkey(String name) {
		String prefix = keyName + "\\" + name;
		for (String entry : load().stringPropertyNames()) {
			if (entry.startsWith(prefix + "\\") || entry.startsWith(prefix + "|")) {
				return true;
			}
		}
		return false;
	}

	public boolean hasValue(String name) {
		return load().containsKey(keyName + "|" + name);
	}

	/** Returns null if the key has no such value. */
	public RegistryValue getValue(String name) {
		String data = load().getProperty(keyName + "|" + name);
		return data == null ? null : new RegistryValue(name, ValueType.REG_SZ, data);
	}

	public void setValue(RegistryValue value) {
		Properties values = load();
		values.setProperty(keyName + "|" + value.name, value.getStringValue());
		save(values);
	}

	public void deleteValue(String name) {
		Properties values = load();
		values.remove(keyName + "|" + name);
		save(values);
	}

	private static Properties load() {
		if (store == null) {
			throw new IllegalStateException("RegistryKey.initialize was not called");
		}
		Properties values = new Properties();
		if (store.exists()) {
			try (InputStream in = new FileInputStream(store)) {
				values.load(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return values;
	}

	private static void save(Properties values) {
		store.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
