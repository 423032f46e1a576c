/*
 * Contract Blinker uses to switch a control's blink appearance on or off and to skip controls that
 * are disposed.
 */
package com.norlelix.ui.util.coloring;

public interface BlinkingControl {
    void setBlinkPhase(boolean isOn);
    boolean isDisposed();
}
