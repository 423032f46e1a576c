/*
 * Minimal IButton implementation that holds a listener and an enabled flag: push forwards to the
 * listener, and setEnabled only records the flag, which subclasses read through getEnabled.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.ButtonListener;

import org.eclipse.swt.widgets.Control;

public class ButtonAdapter implements IButton {
    /**
     * Starts at ButtonListener.NULL, so push works before any listener is set.
     */
    private ButtonListener myButtonListener = ButtonListener.NULL;
    private boolean myEnabled = true;

    @Override
    public void setButtonListener(ButtonListener buttonListener) {
        myButtonListener = buttonListener;
    }

    @Override
    public void push() {
        myButtonListener.buttonPressed();
    }

    @Override
    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    protected boolean getEnabled() {
        return myEnabled;
    }

    /**
     * Throws a RuntimeException for any button that is not an SWT Control, null included, since
     * instanceof is false for null.
     */
    public static Control asControl(IButton button) {
        if (button instanceof Control) {
            return (Control) button;
        }

        throw new RuntimeException("IButton should always be a control");
    }
}
