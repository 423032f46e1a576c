/*
 * Builds a plain-text report by walking the widget tree of each shell of the current display.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports the number of open shells and of the controls nested in each of them.
 */
public class ControlResourceLogger {

    public static String logResources() {
        // Display.getCurrent() is null on a thread without a display, so this must run on the UI
        // thread.
        Shell[] shells = Display.getCurrent().getShells();
        StringBuffer sf = new StringBuffer();
        sf.append("Shell count: " + shells.length + "\n");
        int i = 0;
        for (Shell shell : shells) {
            // Shells are numbered from 1 in display order.
            sf.append("Shell #" + (++i) + "\n");
            sf.append("Children count: " + countChildren(shell) + "\n");
        }
        return sf.toString();
    }

    /**
     * Counts all descendants, not only direct children, and not the composite itself. A shell
     * holding a label and a composite with two buttons gives 2 + 2 = 4.
     */
    private static int countChildren(Composite composite) {
        int result = 0;
        Control[] children = composite.getChildren();
        result += children.length;
        for (Control child : children) {
            if (child instanceof Composite) {
                result += countChildren((Composite) child);
            }
        }
        return result;
    }
}
