/*
 * Shows or hides the given controls together, excludes hidden ones from their GridData layout,
 * then re-lays out the first control's parent.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class GridUtil {
    public static void setControlsVisible(boolean visible, Control... controls) {
        if (controls.length == 0) {
            return;
        }
        for (Control control : controls) {
            control.setVisible(visible);
            ((GridData) control.getLayoutData()).exclude = !visible;
        }
        controls[0].getParent().layout();
    }
}
