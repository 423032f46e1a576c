/*
 * Provides one key listener and one mouse-wheel listener that never change but forward each event
 * to whichever workbench part is active at that moment. The active part is looked up per event, so
 * switching views redirects input without re-registering listeners on any control. Events are
 * dropped when the active part supplies no listener.
 */
package com.norlelix.ui.workbench.util;

import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.workbench.view.IAmsterdamView;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ActiveViewInputListenersSupplier implements InputListenersSupplier {

    private final KeyListener myKeyListener = new KeyListener() {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // The target is looked up on every event rather than cached, so a key press and its
            // release can reach different views if the active part changes between them.
            KeyListener listener = getActiveViewListenersSupplier().getKeyListener();
            if (listener == null) {
                return;
            }
            listener.keyPressed(keyEvent);
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
            KeyListener listener = getActiveViewListenersSupplier().getKeyListener();
            if (listener == null) {
                return;
            }
            listener.keyReleased(keyEvent);
        }
    };

    private final Listener myMouseWheelListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            Listener listener = getActiveViewListenersSupplier().getMouseWheelListener();
            if (listener == null) {
                return;
            }
            listener.handleEvent(event);
        }
    };

    @Override
    public KeyListener getKeyListener() {
        return myKeyListener;
    }

    @Override
    public Listener getMouseWheelListener() {
        return myMouseWheelListener;
    }

    private InputListenersSupplier getActiveViewListenersSupplier() {
        IWorkbenchPart workbenchPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage()
                .getActivePart();
        // A part that is not an IAmsterdamView falls back to the interface's NULL supplier; the
        // null checks in the forwarders cover a supplier that returns no listener.
        return workbenchPart != null && workbenchPart instanceof IAmsterdamView
                ? ((IAmsterdamView) workbenchPart).getInputListenersSupplier()
                : NULL;
    }
}
