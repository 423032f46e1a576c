/*
 * Base composite for dialog content. It holds the shared config and forwards completion codes to a
 * listener that starts as DialogUIListener.NULL. It can also cover itself with a LockedRectangle
 * that shows a message. Subclasses must call createLockedRectangle before lock or unlock, because
 * both use the rectangle field without a null check.
 */
package com.norlelix.ui.atom.dialog;

import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.atom.LockedRectangle;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Modal dialog user interface standard behaviour element and methods
 */
public class DialogUI extends Composite {

    private DialogUIListener myListener = DialogUIListener.NULL;

    private final AmsterdamConfig myConfig;
    private LockedRectangle myLockedRectangle;

    /**
     * Lock state that callers can read through isLocked. It is set before the rectangle is shown
     * and cleared after the rectangle is hidden.
     */
    private boolean myLocked = false;


    public DialogUI(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.NONE);

        myConfig = config;
    }


    public void setListener(DialogUIListener listener) {
        myListener = listener;
    }

    public boolean isLocked() {
        return myLocked;
    }


    protected final void finished(int code) {
        myListener.finished(code);
    }


    protected final AmsterdamConfig getConfig() {
        return myConfig;
    }


    protected final void createLockedRectangle() {
        myLockedRectangle = new LockedRectangle(this, getConfig());
        myLockedRectangle.setExcludedGridData();
    }

    protected final void lock(String message) {
        myLocked = true;

        myLockedRectangle.setMessage(message);
        myLockedRectangle.setVisible(true);
    }

    protected final void unlock(boolean enableUI) {
        myLockedRectangle.setVisible(false);

        myLocked = false;
    }

}
