/*
 * Acts as a ColorScheme for one control by delegating to the scheme a supplier gives for the
 * current state name. Setting either the supplier or the state name looks the scheme up again, so
 * the getters need a supplier to have been set first.
 */
package com.norlelix.ui.util.coloring;

import org.eclipse.swt.graphics.Color;

public class StateColorSupport implements ColorScheme {
    private ColorScheme myScheme = null;
    private String myStateName = null;
    private final BlinkingControl myParent;
    private final Blinker myBlinker;
    private StateColorSupplier myStateColorSupplier = null;

    public StateColorSupport() {
        myParent = null;
        myBlinker = null;
    }

    public StateColorSupport(BlinkingControl parent, Blinker blinker){
        myParent = parent;
        myBlinker = blinker;
    }

    public void setStateColorSupplier(StateColorSupplier stateColorSupplier){
        myStateColorSupplier = stateColorSupplier;
        updateColorScheme();
    }
    
    public void setStateName(String stateName) {
        myStateName = stateName;
        updateColorScheme();
    }

    private void updateColorScheme(){
        //TODO optimize by caching schemes
        if (myStateColorSupplier == null) {
            return;
        }
        // Uses the one-argument lookup, so an unknown state falls back to the default scheme.
        myScheme = myStateColorSupplier.getStateColorScheme(myStateName);
        // Removing first clears the control's blink phase in Blinker, so moving from a blinking
        // state to a steady one leaves the control in its "off" appearance. It is re-added only
        // when the new scheme blinks.
        if (myParent != null && myBlinker != null) {
            myBlinker.removeControl(myParent);
            if (myScheme.getBlinkingScheme() != null){
                myBlinker.addControl(myParent);
            }
        }
    }

    public Color getForeground() {
        return myScheme.getForeground();
    }

    public Color getBackground() {
        return myScheme.getBackground();
    }

    public ColorScheme getBlinkingScheme() {
        return myScheme.getBlinkingScheme();
    }
    
    
}
