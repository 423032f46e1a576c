/*
 * Contract for buttons: a listener to notify, push to fire it from code, and an enabled flag.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.ButtonListener;

public interface IButton {
    void setButtonListener(ButtonListener buttonListener);

    void push();

    void setEnabled(boolean enabled);
}
