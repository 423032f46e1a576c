/*
 * Opens File > Preferences and ticks the AllowManyInstances box with a mouse-down on its label. It
 * then saves with the dialog's first default button and waits for the dialog to be disposed. Next
 * it checks the value in the preference store and in the preferences file on disk. Finally it
 * reopens the dialog, checks that the box is selected, and closes it. The box is found through its
 * label, whose text comes from the preferences bundle, as the control just before that label among
 * the row's children.
 */
package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.click;
import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.selectMenuItem;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static com.norlelix.ui.test.TestSupport.waitForControl;
import static org.junit.Assert.assertTrue;

import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.config.UserPreferenceStore;
import com.norlelix.ui.preferences.Messages;
import com.norlelix.ui.preferences.PreferencesUI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/**
 * File > Preferences: a box ticked on the General page and saved is stored in the user's
 * preferences file and shown ticked when the dialog opens again.
 */
public class PreferencesTest {

    /**
     * The label is matched by this translated text, so the lookup follows the bundle.
     */
    private static final String ALLOW_MANY_INSTANCES = Messages.getString("GeneralPreferences.AllowManyInstances");

    @Test
    public void savedPreferenceIsStoredAndReadBack() throws Exception {
        PreferencesUI preferences = openPreferences();
        ui(() -> {
            // a click on the box's label ticks it
            Event click = new Event();
            // Button 1 is the left mouse button.
            click.button = 1;
            label(preferences).notifyListeners(SWT.MouseDown, click);
            return null;
        });
        // the first button of the dialog's own is Save
        click(ui(() -> find(preferences, DefaultButton.class).get(0)));
        // Reading the preferences only after disposal makes sure the save has finished.
        waitFor("the dialog to close", () -> ui(() -> preferences.isDisposed()));
        assertTrue(UserPreferenceStore.getInstance().getBoolean("AllowManyInstances"));
        Path stored = Path.of(UserPreferenceStore.getInstance().getUserPreferencesPath());
        // The setting must also reach the file, as a key=value line.
        assertTrue(Files.readString(stored).contains("AllowManyInstances=true"));
        // A new dialog reads the stored value back, which shows the save persisted.
        PreferencesUI again = openPreferences();
        assertTrue(ui(() -> allowManyInstances(again).getSelection()));
        ui(() -> {
            // Closing the dialog keeps it from staying open after the test.
            again.getShell().close();
            return null;
        });
    }

    private static PreferencesUI openPreferences() {
        selectMenuItem("File", "Preferences");
        return waitForControl(PreferencesUI.class);
    }

    private static Label label(PreferencesUI preferences) {
        // findFirst().get() throws if no label has the text.
        return find(preferences, Label.class).stream().filter(l -> ALLOW_MANY_INSTANCES.equals(l.getText()))
                .findFirst().get();
    }

    /** The box stands before its label. */
    private static Button allowManyInstances(PreferencesUI preferences) {
        List<Control> row = Arrays.asList(label(preferences).getParent().getChildren());
        // If the label were the row's first child, the index would be -1 and get would throw; a
        // non-Button there fails the cast.
        return (Button) row.get(row.indexOf(label(preferences)) - 1);
    }
}
