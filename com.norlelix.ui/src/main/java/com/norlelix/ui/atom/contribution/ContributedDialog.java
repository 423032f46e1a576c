/*
 * Hosts a ContributedUI in a modal JFace window and reports how the user finished. The
 * constructors chain down to one that sets the modal style, blocking open and a default CANCEL
 * return code. createContents then builds the UI, fills in the initial values and closes the
 * window when the UI's listener reports completion. Field values are read back through
 * getFieldsValues after open returns.
 */
package com.norlelix.ui.atom.contribution;

import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ContributedDialog extends Window {
    private final AmsterdamConfig myConfig;
    private final Iterable<UIContribution> myUIContributions;
    private final Map<String, String> myInitialValues;
    private final ContributedUIMode myMode;
    private final boolean myMarkRequired;
    private final boolean mySkipOptional;
    private final String myTitle;
    private ContributedUI myUI;

    public ContributedDialog(Shell parentShell, AmsterdamConfig config, Iterable<UIContribution> uiContributions,
                             Map<String, String> initialValues, boolean createMode, String title) {
        // A createMode of true maps to CREATE, false to UPDATE.
        this(parentShell, config, uiContributions, initialValues, createMode ? ContributedUIMode.CREATE : ContributedUIMode.UPDATE, title);
    }

    public ContributedDialog(Shell parentShell, AmsterdamConfig config, Iterable<UIContribution> uiContributions,
                             Map<String, String> initialValues, ContributedUIMode mode, String title) {
        // Required fields are marked by default.
        this(parentShell, config, uiContributions, initialValues, mode, true, title);
    }

    public ContributedDialog(Shell parentShell, AmsterdamConfig config, Iterable<UIContribution> uiContributions,
                             Map<String, String> initialValues, ContributedUIMode mode, boolean markRequired,
                             String title) {
        // Optional fields are not skipped by default.
        this(parentShell, config, uiContributions, initialValues, mode, markRequired, false, title);
    }

    public ContributedDialog(Shell parentShell, AmsterdamConfig config, Iterable<UIContribution> uiContributions,
                             Map<String, String> initialValues, ContributedUIMode mode, boolean markRequired,
                             boolean skipOptional, String title) {
        super(parentShell);
        // Application modal, with a title bar and close box, keeping the default orientation.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | getDefaultOrientation());
        // open() blocks until the window closes and then returns the return code.
        setBlockOnOpen(true);
        // Starting at CANCEL means that closing the window in any way other than through the UI's
        // listener reports CANCEL.
        setReturnCode(CANCEL);
        myConfig = config;
        myUIContributions = uiContributions;
        myInitialValues = initialValues;
        myMode = mode;
        myMarkRequired = markRequired;
        mySkipOptional = skipOptional;
        myTitle = title;
    }

    protected Control createContents(Composite parent) {
        getShell().setText(myTitle);
        // FillLayout lets the single ContributedUI fill the whole shell.
        parent.setLayout(new FillLayout());

        myUI = new ContributedUI(parent, myConfig, myUIContributions, myMode, myMarkRequired, mySkipOptional);

        // Initial values are optional; null leaves the fields as ContributedUI creates them.
        if (myInitialValues != null) {
            myUI.setFieldValues(myInitialValues);
        }

        myUI.setListener(new DialogUIListener() {
            @Override
            public void finished(int code) {
                // Only SWT.OK yields OK; any other code yields CANCEL.
                switch (code) {
                    case SWT.OK: setReturnCode(OK); break;
                    default: setReturnCode(CANCEL); break;
                }
                // close() ends the blocking open() call, which then returns the code set here.
                close();
            }
        });

        return myUI;
    }

    /**
     * myUI exists only after createContents has run, so call this only once the dialog has been
     * opened.
     */
    public Map<String, String> getFieldsValues() {
        return myUI.getFieldsValues();
    }
}
