/*
 * Merges garbage-collection requests: while one is pending, further requests are ignored until the
 * collection has run and cleared the flag.
 */
package com.norlelix.ui.util;

import com.norlelix.util.ModelParameters;
import com.norlelix.util.ObjectUtils;

import org.eclipse.swt.widgets.Display;

public class GarbageCollector {
    
    /**
     * Delay in milliseconds before a collection in normal runs.
     */
    private static int COLLECTION_DELAY = 5000;
    private static boolean ourIsGCRequested = false;

    public static void requestGarbageCollection() {
        if (!ourIsGCRequested) {
            ourIsGCRequested = true;
            final Runnable cleaner = new Runnable() {
                @Override
                public void run() {
                    ObjectUtils.runGarbageCollection();
                    // The flag clears only after the collection, so requests made during the 5000
                    // ms wait are dropped, not queued.
                    ourIsGCRequested = false;
                }
            };
            // Test runs collect at once on a new thread. Otherwise timerExec must be called on the
            // UI thread, so the timer is scheduled from inside asyncExec.
            if (ModelParameters.testRun) {
                new Thread(cleaner).start();
            } else {
                // collect on the UI thread after a delay
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        Display.getCurrent().timerExec(COLLECTION_DELAY, cleaner);
                    }
                });
            }
        }
    }
}
