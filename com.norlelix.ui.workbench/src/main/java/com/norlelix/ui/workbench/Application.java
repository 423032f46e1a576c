/*
 * Starts the desktop application: sets the default time zone from the user's preference, and stops
 * at once if another instance holds the instance lock and many instances are not allowed.
 * Otherwise it runs the workbench until it closes and turns its return code into an exit code.
 * stop closes a running workbench on its UI thread.
 */
package com.norlelix.ui.workbench;

import com.norlelix.ui.config.UserPreferenceStore;
import com.norlelix.util.LocalStoreUtil;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The order desk application: applies the preferences only the start can apply, then runs the
 * workbench, which opens with the login view.
 */
public class Application implements IApplication {

    /** Held while the application runs, unless the preference AllowManyInstances is on. */
    private FileLock myInstanceLock;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        UserPreferenceStore preferences = UserPreferenceStore.getInstance();
        // Applied before the display and workbench exist, so everything they build uses the zone.
        applyTimeZone(preferences.getString("TimeZone"));
        if (!preferences.getBoolean("AllowManyInstances") && !lockInstance()) {
            LogUtil.info("Another instance is running, this one stops");
            return IApplication.EXIT_OK;
        }
        Display display = PlatformUI.createDisplay();
        try {
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    /**
     * The preference holds a zone as TimeZoneListField shows it, e.g. "(GMT+1:00) Paris".
     */
    static void applyTimeZone(String preference) {
        // A null or non-matching preference leaves the zone as it is; from "(GMT+1:00) Paris" the
        // group is "Paris".
        Matcher matcher = Pattern.compile("\\(GMT[^)]*\\) (\\w+)").matcher(preference == null ? "" : preference);
        if (!matcher.matches()) {
            return;
        }
        for (String id : TimeZone.getAvailableIDs()) {
            // Takes the first available ID of the form Region/City with exactly one slash, e.g.
            // Europe/Paris for Paris.
            if (id.matches("\\w+/" + matcher.group(1))) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                return;
            }
        }
    }

    private boolean lockInstance() {
        try {
            File lockFile = new File(LocalStoreUtil.getLocalStorePath(), "instance.lock");
            // tryLock gives null instead of waiting when another process holds the lock; the field
            // keeps the lock for the whole run.
            myInstanceLock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
        } catch (Exception e) {
            LogUtil.error("Cannot lock the instance file", e);
            // If the file cannot be opened or locked, the start goes on as if the lock were taken.
            return true;
        }
        return myInstanceLock != null;
    }

    @Override
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the UI thread and waits for it; the display may be disposed
        // by then.
        display.syncExec(() -> {
            if (!display.isDisposed()) {
                workbench.close();
            }
        });
    }
}
