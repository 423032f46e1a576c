package com.norlelix.ui.util.coloring;

import java.util.HashSet;

import org.eclipse.swt.widgets.Display;

/**
 * Drives one shared on/off phase for all registered controls, toggled every BLINK_PERIOD (300 ms)
 * on the SWT display thread until finish() is called.
 */
public class Blinker {
    private static final int BLINK_PERIOD = 300;
    private boolean myFinished = false;
    private boolean myBlinkPhase = true;
    private HashSet<BlinkingControl> myControls = new HashSet<BlinkingControl>();

    /**
     * Must be created on the UI thread: otherwise Display.getCurrent() is null and no blinking is
     * ever scheduled.
     */
    public Blinker() {
        continueBlinking();
    }

    public void finish() {
        myFinished = true;
    }

    public void addControl(BlinkingControl control){
        myControls.add(control);
    }

    public void removeControl(BlinkingControl control){
        // Forced to the off phase even if not registered, so a removed control returns to its
        // normal look.
        control.setBlinkPhase(false);
        if (myControls.contains(control)) {
            myControls.remove(control);
        }
    }

    private void continueBlinking() {
        if (myFinished) {
            return;
        }
        Display display = Display.getCurrent();
        if (display == null) {
            return;
        }
        blink();
        // Reschedules itself each tick; the chain ends only after finish().
        display.timerExec(BLINK_PERIOD, new Runnable() {
            public void run() {
                continueBlinking();
            }
        });
    }

    private void blink(){
        // Starts true, so the first tick already sets the off phase.
        myBlinkPhase = !myBlinkPhase;
        for (BlinkingControl control : myControls) {
            if (!control.isDisposed()){
                control.setBlinkPhase(myBlinkPhase);
            }
        }
    }
    
    /**
     * @param blinker  blinking logic, can be <code>null</code>
     * @param control  the control which is involved in blinking
     * @param blink    whether the control must change appearance to signal about blinking mode
     * 
     * If blinker parameter is null then the request is ignored
     */
    public static void setBlinking(Blinker blinker, BlinkingControl control, boolean blink) {
        if (blinker == null) {
            return;
        }
        if (blink) {
            blinker.addControl(control);
        } else {
            blinker.removeControl(control);
        }        
    }

}
