package com.norlelix.ui.config;

import com.norlelix.util.LogUtil;
import com.norlelix.util.MapFile;
import com.norlelix.util.ObjectUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;

/**
 * A {@link IPreferenceStore} which keeps values in a file
 */
@SuppressWarnings("rawtypes")
public class FilePreferenceStore extends EventManager implements
		IPreferenceStore, IPersistentPreferenceStore {
	/**
	 * The map doubles as the lock for every compound read or write of the store, including
	 * rebinding the file.
	 */
	private Map<String, String> properties;
	private boolean dirty = false;

	private MapFile fileMap;

	/**
	 * This constructor leaves fileMap null, so bindTo must run before any putValue or save, since
	 * both write through fileMap.
	 */
	protected FilePreferenceStore() {
		properties = new HashMap<String, String>();
	}

	public FilePreferenceStore(String filePath) {
		fileMap = new MapFile(filePath, "=");
		properties = new HashMap<String, String>(fileMap.getMap());
	}

	/**
	 * Binds a new file to this store.
	 * 
	 * <p>
	 * The values already held in {@link #properties} are merged with the
	 * values of the file; in case of intersection the values held in
	 * {@link #properties} win. The merged values are written to the file.
	 * 
	 * @param filePath
	 *            {@link String} path to this preference store
	 */
	public void bindTo(String filePath) {
		synchronized (properties) {
			fileMap = new MapFile(filePath, "=");
			// File values go in first and in-memory values second, so memory wins on a shared key:
			// file a=1 and memory a=2 give a=2.
			Map<String, String> target = new HashMap<String, String>();
			target.putAll(fileMap.getMap());
			target.putAll(properties);
			// The merged map is written to the new file before the in-memory map is replaced.
			fileMap.setMap(target);
			properties.clear();
			properties.putAll(target);
		}
	}

	/**
	 * @see org.eclipse.jface.util.IPropertyChangeListener
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		addListenerObject(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		removeListenerObject(listener);
	}

	/**
	 * Notify listeners of the property changed event.
	 */
	public void firePropertyChangeEvent(final String name, final Object oldValue,
			final Object newValue) {
		// With no listeners, nothing is built or run.
		Object[] list = getListeners();
		if (list.length == 0) {
			return;
		}
		final PropertyChangeEvent pe = new PropertyChangeEvent(this, name,
				oldValue, newValue);
		for (int i = 0; i < list.length; i++) {
			final IPropertyChangeListener l = (IPropertyChangeListener) list[i];
			// Each listener runs through SafeRunner, so an exception in one is reported and the
			// remaining listeners are still called.
			SafeRunner.run(new SafeRunnable(JFaceResources
					.getString("PreferenceStore.changeError")) { //$NON-NLS-1$
				public void run() {
					l.propertyChange(pe);
				}
			});
		}
	}

	/**
	 * Returns the stored value for the given key.
	 * 
	 * @param name
	 *            the key to call
	 * @param defaul
	 *            the value to return in case the key has no values
	 * 
	 * @return the stored value or defaul.toString() in case there is none
	 */
	public String getInternal(String name, Object defaul) {
		synchronized (properties) {
			String value = properties.get(name);
			if (value == null) {
				// The default must not be null. Its toString becomes the value, e.g. 0d gives
				// "0.0" and false gives "false".
				value = defaul.toString();
			}
			return value;
		}
	}

	/**
	 * Puts the value under existing/non-existing key, saves the store and
	 * notifies the listeners if the value has changed
	 * 
	 * @param name
	 *            the key to put value under
	 * @param value
	 *            {@link String} value to put
	 */
	public void putValue(String name, String value) {
		String old = null;
		synchronized (properties) {
			if (contains(name)) {
				// getString locks the same monitor again; Java monitors are reentrant, so this
				// does not block.
				old = getString(name);
			}
			// An unchanged value causes no write, no save and no event.
			if (ObjectUtils.safeEquals(old, value)) {
				return;
			} else {
				properties.put(name, value);
				this.dirty = true;
				try {
					// Every change is written to the file at once. If saving fails it is only
					// logged, and dirty stays true.
					save();
				} catch (IOException e) {
					LogUtil.error("Error while saving a preference " + name, e);
				}
			}
		}
		// The event fires after the lock is released, so listeners do not hold it while they run.
		firePropertyChangeEvent(name, old, value);
	}

	public void save() throws IOException {
		synchronized (properties) {
			fileMap.setMap(properties);
			dirty = false;
		}
	}

	public boolean contains(String name) {
		synchronized (properties) {
			return properties.containsKey(name);
		}
	}

	/**
	 * Defaults share the map with values under a suffixed key, so they are saved to the same file
	 * and count for contains.
	 */
	private String defaultKey(String name) {
		return name + "_dafault_";
	}

	public boolean getDefaultBoolean(String name) {
		return getBoolean(defaultKey(name));
	}

	public double getDefaultDouble(String name) {
		return getDouble(defaultKey(name));
	}

	public float getDefaultFloat(String name) {
		return getFloat(defaultKey(name));
	}

	public int getDefaultInt(String name) {
		return getInt(defaultKey(name));
	}

	public long getDefaultLong(String name) {
		return getLong(defaultKey(name));
	}

	public String getDefaultString(String name) {
		return getString(defaultKey(name));
	}

	/**
	 * Any stored text other than "true" (ignoring case) reads as false. The numeric getters throw
	 * NumberFormatException on unparsable text.
	 */
	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getInternal(name, false));
	}

	public double getDouble(String name) {
		return Double.parseDouble(getInternal(name, 0d));
	}

	public float getFloat(String name) {
		return Float.parseFloat(getInternal(name, 0f));
	}

	public int getInt(String name) {
		return Integer.parseInt(getInternal(name, 0));
	}

	public long getLong(String name) {
		return Long.parseLong(getInternal(name, 0L));
	}

	public String getString(String name) {
		return getInternal(name, "");
	}

	/**
	 * This reports only whether a default was set for the name, not whether the current value
	 * equals it.
	 */
	public boolean isDefault(String name) {
		synchronized (properties) {
			return properties.containsKey(defaultKey(name));
		}
	}

	public boolean needsSaving() {
		return dirty;
	}

    public void setDefault(String name, double value) {
        putValue(defaultKey(name), Double.toString(value));
    }

    public void setDefault(String name, float value) {
        putValue(defaultKey(name), Float.toString(value));
    }

    public void setDefault(String name, int value) {
    	putValue(defaultKey(name), Integer.toString(value));
    }

    public void setDefault(String name, long value) {
    	putValue(defaultKey(name), Long.toString(value));
    }

    public void setDefault(String name, String defaultObject) {
    	putValue(defaultKey(name), defaultObject);
    }

    public void setDefault(String name, boolean value) {
    	putValue(defaultKey(name), Boolean.toString(value));
    }

	/**
	 * With no default set, getDefaultString returns "", so the value becomes "".
	 */
	public void setToDefault(String name) {
	    putValue(name, getDefaultString(name));
    }

	public void setValue(String name, double value) {
	    putValue(name, Double.toString(value));
    }

	public void setValue(String name, float value) {
	    putValue(name, Float.toString(value));
    }

	public void setValue(String name, int value) {
	    putValue(name, Integer.toString(value));
    }

	public void setValue(String name, long value) {
	    putValue(name, Long.toString(value));
    }

	public void setValue(String name, String value) {
	    putValue(name, value);
    }

	public void setValue(String name, boolean value) {
	    putValue(name, Boolean.toString(value));
    }
}
