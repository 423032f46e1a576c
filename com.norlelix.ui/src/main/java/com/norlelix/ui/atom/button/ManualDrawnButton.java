/*
 * A custom-painted SWT canvas button that turns left-button presses, hover changes and window
 * deactivation into redraws and calls to push(). The constructor maps the style onto one of three
 * behaviours: PUSH fires on release over the button, TOGGLE flips its toggled flag and then fires
 * on release, and ARROW repeats push() through a Spinner while held. The state fields myMouseDown
 * and the mouse-over tracker are shared by the listeners, the behaviours and onPaint. onPaint
 * picks one of the abstract or overridable paint methods from enabled, hover, pressed and toggled
 * state. Subclasses supply the drawing and optionally a minimum size.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.MouseOverTracker;
import com.norlelix.ui.atom.Spinner;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class ManualDrawnButton extends Canvas implements IButton {

    /**
     * Set by subclasses or callers; when null and computeMinSize returns null, sizing falls back
     * to the Canvas default.
     */
    private Point myPreferredSize = null;

    private final MouseOverTracker myMouseOverTracker;

    /**
     * True only between an accepted left-button press and the next left-button release or window
     * deactivation; read by onPaint and SpinBehaviour.
     */
    private boolean myMouseDown = false;

    /**
     * Strategy for the style chosen in the constructor; each handler is called after the shared
     * state and the redraw have been updated.
     */
    private static interface Behaviour {
        void onMouseDown();

        void onMouseUp(boolean wasMouseDown);

        void onMouseOverChanged();

        void onVisibleChanged();

        void onDeactivated();
    }

    private class PushBehaviour implements Behaviour {
        public void onMouseUp(boolean wasMouseDown) {
            // wasMouseDown guards against a release whose press started elsewhere; the hover check
            // lets the user cancel by dragging off the button first.
            if ((wasMouseDown) && (myMouseOverTracker.isMouseOver())) {
                push();
            }
        }

        public void onDeactivated() {
            // do nothing
        }

        public void onMouseDown() {
            // do nothing
        }

        public void onMouseOverChanged() {
            // do nothing
        }

        public void onVisibleChanged() {
            // do nothing
        }
    }

    private class SpinBehaviour implements Behaviour {
        /**
         * Passed to Spinner as its first delay; SPINNING_CONTINUE_DELAY is the delay passed for
         * repeats.
         */
        private static final int SPINNING_FIRST_DELAY = 500;

        private static final int SPINNING_CONTINUE_DELAY = 200;

        private Spinner mySpinner;

        protected SpinBehaviour() {
            mySpinner = new Spinner(SPINNING_FIRST_DELAY, SPINNING_CONTINUE_DELAY) {
                @Override
                protected void doAction() {
                    push();
                }
            };
        }

        public void onMouseUp(boolean wasMouseDown) {
            mySpinner.stop();
        }

        public void onMouseDown() {
            mySpinner.start();
        }

        public void onMouseOverChanged() {
            // Leaving the button while held stops the repeats, and re-entering with the button
            // still held restarts them.
            if (myMouseOverTracker.isMouseOver() && myMouseDown) {
                mySpinner.start();
            } else {
                mySpinner.stop();
            }
        }

        public void onVisibleChanged() {
            if (!getVisible()) {
                mySpinner.stop();
            }
        }

        public void onDeactivated() {
            mySpinner.stop();
        }
    }

    private class ToggleBehaviour extends PushBehaviour {
        private boolean myIsToggled = false;

        public void onMouseUp(boolean wasMouseDown) {
            if ((wasMouseDown) && (myMouseOverTracker.isMouseOver())) {
                // The flag flips before push(), so a listener that reads isToggled sees the new
                // state.
                setToggled(!myIsToggled);
                push();
            }
        }

        public boolean isToggled() {
            return myIsToggled;
        }

        public void setToggled(boolean isToggled) {
            // Repeated calls with the same value skip the repaint.
            if (myIsToggled == isToggled) {
                return;
            }

            myIsToggled = isToggled;
            redraw();
            update();
        }

    }

    private final Behaviour myBehaviour;

    private final ButtonAdapter myButtonAdapter = new ButtonAdapter();

    private boolean myIsFocusable = false;

    private final AmsterdamConfig myConfig;

    public ManualDrawnButton(Composite parent, int style) {
        this(parent, style, null);
    }

    public ManualDrawnButton(Composite parent, int style, AmsterdamConfig config) {
        // The style argument is not passed to Canvas; the canvas is always double buffered and
        // never takes focus by itself, and focus is forced only when setFocusable(true) was
        // called.
        super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
        myConfig = config;

        // Runs before myBehaviour and myMouseOverTracker are assigned, so an override must not use
        // them or anything that paints.
        createContents();

        switch (style) {
        case SWT.PUSH:
            myBehaviour = new PushBehaviour();
            break;

        case SWT.TOGGLE:
            myBehaviour = new ToggleBehaviour();
            break;

        case SWT.ARROW:
            myBehaviour = new SpinBehaviour();
            break;

        default:
            // Any other style value, including combinations such as PUSH with another bit, is
            // rejected.
            throw new RuntimeException("ManualDrawnButton - only PUSH, ARROW or TOGGLE styles are allowed");
        }

        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });

        ListenersSupport.addListenerForHierarchy(this, SWT.Deactivate, new Listener() {
            public void handleEvent(Event event) {
                // Clearing the pressed state on deactivation stops the button from staying drawn
                // as pressed, and stops SpinBehaviour repeats, when the window loses focus
                // mid-press.
                myMouseDown = false;
                redraw();
                update();
                myBehaviour.onDeactivated();
            }
        });

        myMouseOverTracker = new MouseOverTracker(this) {
            @Override
            protected void onMouseOverChanged() {
                redraw();
                update();
                myBehaviour.onMouseOverChanged();
            }
        };

        ListenersSupport.addListenerForHierarchy(this, SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                // Only the left button (1) on an enabled button starts a press.
                if (myButtonAdapter.getEnabled() && (event.button == 1)) {
                    if (myIsFocusable) {
                        forceFocus();
                    }
                    myMouseDown = true;
                    redraw();
                    update();
                    myBehaviour.onMouseDown();
                }
            }
        });

        ListenersSupport.addListenerForHierarchy(this, SWT.MouseUp, new Listener() {
            public void handleEvent(Event event) {
                if (event.button == 1) {
                    // Captured before myMouseDown is cleared so the behaviour can tell whether
                    // this release finishes a press on this button.
                    boolean wasMouseDown = myMouseDown;

                    myMouseDown = false;
                    redraw();
                    update();

                    // A button disabled while held gets onDeactivated instead, which stops
                    // spinning without pushing.
                    if (myButtonAdapter.getEnabled()) {
                        myBehaviour.onMouseUp(wasMouseDown);
                    } else {
                        myBehaviour.onDeactivated();
                    }
                }
            }
        });
    }

    private void onPaint(PaintEvent e) {
        e.gc.setAntialias(SWT.ON);

        // Disabled wins over every other state; a pressed look needs both the hover and the press,
        // so dragging off while held paints the basic or basic-toggled look.
        if (this.myButtonAdapter.getEnabled()) {
            if (myMouseOverTracker.isMouseOver()) {
                if (myMouseDown) {
                    if (isPaintToggled()) {
                        paintPressedToggled(e);
                    } else {
                        paintPressed(e);
                    }
                } else {
                    if (isPaintToggled()) {
                        paintHoverToggled(e);
                    } else {
                        paintHover(e);
                    }
                }

            } else {
                if (isPaintToggled()) {
                    paintBasicToggled(e);
                } else {
                    paintBasic(e);
                }
            }
        } else {
            paintDisabled(e);
        }
    }

    /**
     * Always false for PUSH and ARROW styles.
     */
    private boolean isPaintToggled() {
        if (myBehaviour instanceof ToggleBehaviour) {
            if (((ToggleBehaviour) myBehaviour).isToggled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses to build child controls; see the constructor for when it runs.
     */
    protected void createContents() {
        // do nothing
    }

    protected final AmsterdamConfig getConfig() {
        return myConfig;
    }

    public void setFocusable(boolean focusable) {
        myIsFocusable = focusable;
    }

    protected abstract void paintBasic(PaintEvent e);

    protected abstract void paintHover(PaintEvent e);

    protected abstract void paintPressed(PaintEvent e);

    protected abstract void paintDisabled(PaintEvent e);

    /**
     * The three toggled variants fall back to the untoggled painting unless a subclass overrides
     * them.
     */
    protected void paintBasicToggled(PaintEvent e) {
        paintBasic(e);
    }

    protected void paintHoverToggled(PaintEvent e) {
        paintHover(e);
    }

    protected void paintPressedToggled(PaintEvent e) {
        paintPressed(e);
    }

    public boolean isToggled() {
        if (myBehaviour instanceof ToggleBehaviour) {
            return ((ToggleBehaviour) myBehaviour).isToggled();
        }

        // Calling this on a PUSH or ARROW button throws; setToggled behaves the same way.
        throw new RuntimeException("Allowed for Toggle style only");
    }

    public void setToggled(boolean isToggled) {
        if (myBehaviour instanceof ToggleBehaviour) {
            ((ToggleBehaviour) myBehaviour).setToggled(isToggled);
        } else {
            throw new RuntimeException("Allowed for Toggle style only");
        }
    }

    public void setButtonListener(ButtonListener buttonListener) {
        myButtonAdapter.setButtonListener(buttonListener);
    }

    public void push() {
        myButtonAdapter.push();
    }

    public void setEnabled(boolean enabled) {
        // Repaints at once because onPaint reads the enabled flag.
        this.myButtonAdapter.setEnabled(enabled);
        redraw();
        update();
    }

    public boolean isEnabled() {
        return this.myButtonAdapter.getEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Lets SpinBehaviour stop its repeats when the button is hidden.
        myBehaviour.onVisibleChanged();
    }

    protected void setPreferredSize(Point preferredSize) {
        myPreferredSize = preferredSize;
    }

    protected Point getPreferredSize() {
        return myPreferredSize;
    }

    public void setPreferredSize(int width, int height) {
        setPreferredSize(new Point(width, height));
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Each axis becomes the largest of the hint, the minimum and the preferred size, and a
        // DEFAULT hint is replaced outright. Example: hints DEFAULT, DEFAULT, minimum (20,10) and
        // preferred (30,5) give x 20 then 30, and y 10, kept because 5 is smaller, so the result
        // is (30,10).
        Point minSize = computeMinSize();
        
        if ((minSize == null) && (myPreferredSize == null)) {
            return super.computeSize(wHint, hHint, changed);
        }

        Point result = new Point(wHint, hHint);

        if (minSize != null) {
            if ((result.x == SWT.DEFAULT) || ((minSize.x != SWT.DEFAULT) && (minSize.x > result.x))) {
                result.x = minSize.x;
            }
            if ((result.y == SWT.DEFAULT) || ((minSize.y != SWT.DEFAULT) && (minSize.y > result.y))) {
                result.y = minSize.y;
            }
        }
        if (myPreferredSize != null) {
            if ((result.x == SWT.DEFAULT) || ((myPreferredSize.x != SWT.DEFAULT) && (myPreferredSize.x > result.x))) {
                result.x = myPreferredSize.x;
            }
            if ((result.y == SWT.DEFAULT) || ((myPreferredSize.y != SWT.DEFAULT) && (myPreferredSize.y > result.y))) {
                result.y = myPreferredSize.y;
            }
        }
        return result;
    }
    
    /**
     * Returning null means no minimum; subclasses may return DEFAULT in either coordinate to leave
     * that axis to the hint and the preferred size.
     */
    protected Point computeMinSize () {
        return null;
    }
}
