package com.norlelix.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Utilities for showing message boxes.
 */
public class MessageDialog {

    /**
     * Shows a message box with the given style over the parent shell and returns the id of the pressed button.
     */
    public static int showMessage(final  Shell parent, final String message, final int style) {
        // open() blocks until the user dismisses the box. It returns the SWT id of the pressed
        // button, such as SWT.OK.
        final MessageBox dlgAlert = new MessageBox(parent, style);
        dlgAlert.setMessage(message);
        return dlgAlert.open();
    }

    /**
     * APPLICATION_MODAL blocks input to the application's other shells until the box is closed.
     * The button id is discarded.
     */
    public static void showWarningMessage(final Shell parent, final String message) {
        showMessage(parent, message, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
    }

    public static void showErrorMessage(final Shell parent, final String message) {
        showMessage(parent, message, SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
    }

    public static void showInfoMessage(final Shell parent, final String message) {
        showMessage(parent, message, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
    }
}
