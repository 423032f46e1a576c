/*
 * Shows the emergency-mode panel in an application-modal window that does not block on open.
 * createContents builds an EmergencyUI, and open() then passes it the shop stored by setShop, so
 * setShop has to be called before open(). The panel's finished callback closes the window, and the
 * title-bar close is ignored while the panel is locked.
 */
package com.norlelix.ui.emergency;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog for emergency mode
 */
public class EmergencyDialog extends Window {

    private static final int CONTENT_WIDTH = 400;
    private final AmsterdamConfig myConfig;
    private EmergencyUI myUI;
    private IShop myShop;

    public EmergencyDialog(final Shell parent, final AmsterdamConfig config) {
        super(parent);
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
        // Because open() does not block, super.open() returns once the shell is shown, and the
        // shop is handed to the panel afterwards while the window is visible.
        setBlockOnOpen(false);
        setReturnCode(Window.CANCEL);
        myConfig = config;
    }

    public void setShop(final IShop shop) {
        myShop = shop;
    }

    @Override
    protected void handleShellCloseEvent() {
        // While the panel is locked during a shop update, clicking the trim close button does
        // nothing.
        if (!myUI.isLocked()) {
            close();
        }
    }

    @Override
    protected Control createContents(final Composite parent) {
        getShell().setText(Messages.getString("EmergencyDialog.title"));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);
        myUI = new EmergencyUI(parent, myConfig);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = CONTENT_WIDTH;
        myUI.setLayoutData(gridData);
        myUI.setListener(new DialogUIListener() {
            @Override
            public void finished(int result) {
                close();
            }
        });
        return myUI;
    }

    @Override
    public int open() {
        // super.open() creates the contents first, so myUI exists before setShop is called on it.
        int rv = super.open();
        myUI.setShop(myShop);
        return rv;
    }

}
