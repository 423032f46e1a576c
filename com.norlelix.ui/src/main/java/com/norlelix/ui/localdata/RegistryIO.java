/*
 * Persists each order's ordering key as a long in the plug-in preference store, under a key built
 * from a package prefix plus the order URL. saveLocalData writes the value and flushes unless told
 * to defer. flush saves only when the store has changes and is persistent. initFromStore reads the
 * key back, and an order that was never saved gets the store's default value.
 */
package com.norlelix.ui.localdata;

import com.norlelix.ui.Activator;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class responsible for storing data to the persistent storage
 * 
 */
class RegistryIO {

    /**
     * Keys look like "com.norlelix.ui.localdata.orderingKey.<order url>".
     */
    private static final String PREFIX = RegistryIO.class.getPackage().getName();

    /**
     * For an order URL "u" the key becomes "com.norlelix.ui.localdata.orderingKey.u".
     */
    private static final String KEY_ORDERING_KEY = PREFIX + ".orderingKey.";

    private final IPreferenceStore myStore;

    public RegistryIO() {
        myStore = Activator.getInstance().getPreferenceStore();
    }

    public void saveLocalData(final LocalOrderData data, final boolean deferFlush) {
        String url = data.getOrder().getUrl();
        myStore.setValue(makeOrderingKey(url), data.getOrderingKey());
        // Passing true lets a batch of writes, such as a renumbering, be saved with one flush call
        // at the end.
        if (!deferFlush) {
            flush();
        }
    }

    public void flush() {
        // Only an IPersistentPreferenceStore offers save(), so other stores keep changes in
        // memory.
        if (myStore.needsSaving() && (myStore instanceof IPersistentPreferenceStore)) {
            try {
                ((IPersistentPreferenceStore) myStore).save();
            } catch (IOException e) {
            }
        }
    }

    public void initFromStore(final LocalOrderData data) {
        String url = data.getOrder().getUrl();
        long orderingKey = myStore.getLong(makeOrderingKey(url));
        data.setOrderingKey(orderingKey);
    }

    private String makeOrderingKey(final String url) {
        return KEY_ORDERING_KEY + url;
    }

}
