/*
 * Walks an SWT control tree depth first and attaches a listener to a control and each of its
 * Composite descendants. The generic and key variants take an optional ControlChecker, and a
 * control it rejects is skipped together with its whole subtree. The mouse-wheel variant works
 * differently: the raw listener goes only on the root, unless the root is a Table. Each Table in
 * the tree instead gets a wrapper that forwards wheel events only while the table has no vertical
 * scrollbar.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * 
 * Helper methods to add listeners for widgets and their children
 * 
 */
public class ListenersSupport {

    /**
     * Add listener for the widget and all its descendants.
     */
    public static void addListenerForHierarchy(final Control widget, final int type, final Listener listener) {
        addListenerForHierarchy(widget, type, listener, null);
    }

    /**
     * The checker is asked before anything is attached, so returning false for a composite also
     * stops its children from being visited.
     */
    public static void addListenerForHierarchy(final Control widget, final int type, final Listener listener, final ControlChecker checker) {
        if (checker != null && !checker.useControl(widget)) {
            return;
        }

        widget.addListener(type, listener);

        if (widget instanceof Composite) {
            for (final Control child : ((Composite)widget).getChildren()) {
                addListenerForHierarchy(child, type, listener, checker);
            }
        }
    }

    public static void addMouseListenerForHierarchy(final Control widget, final MouseListener listener) {
        widget.addMouseListener(listener);

        if (widget instanceof Composite) {
            for (final Control child : ((Composite)widget).getChildren()) {
                addMouseListenerForHierarchy(child, listener);
            }
        }
    }

    public static void addKeyListenerForHierarchy(final Control widget, final KeyListener listener) {
        addKeyListenerForHierarchy(widget, listener, null);
    }

    public static void addKeyListenerForHierarchy(final Control widget, final KeyListener listener, final ControlChecker checker) {
        if (checker != null && !checker.useControl(widget)) {
            return;
        }

        widget.addKeyListener(listener);

        if (widget instanceof Composite) {
            for (final Control child : ((Composite)widget).getChildren()) {
                addKeyListenerForHierarchy(child, listener, checker);
            }
        }
    }

    public static void addMouseWheelListenerForHierarchy(final Control widget, final Listener listener) {
        // A root Table is left out here because the table pass below gives it the wrapped
        // listener; adding both would call the listener twice per event.
        if (!(widget instanceof Table)) {
            widget.addListener(SWT.MouseWheel, listener);
        }

        addMouseWheelListenerForTablesInHierarchy(widget, listener);
    }

    /**
     * Only Tables get a listener in this pass; other composites are just descended into, and a
     * Table's own children are not visited.
     */
    private static void addMouseWheelListenerForTablesInHierarchy(final Control widget, final Listener listener) {
        if (widget instanceof Table) {
            final Table asTable = (Table)widget;
            asTable.addListener(SWT.MouseWheel, new Listener() {
                @Override
                public void handleEvent(final Event event) {
                    // perform original action only if NO vertical scrollbar -
                    // if vertical scrollbar available, user wants to scroll
                    // table contents, but not whole dialog
                    if (asTable.getClientArea().width == asTable.getSize().x) {
                        // The client area is as wide as the table only when nothing, such as a
                        // vertical scrollbar, takes width from it; e.g. a 200-pixel table with a
                        // 17-pixel scrollbar has a 183-pixel client area, so the event stays with
                        // the table.
                        listener.handleEvent(event);
                    }
                }
            });
        } else if (widget instanceof Composite) {
            for (final Control child : ((Composite)widget).getChildren()) {
                addMouseWheelListenerForTablesInHierarchy(child, listener);
            }
        }
    }
}
