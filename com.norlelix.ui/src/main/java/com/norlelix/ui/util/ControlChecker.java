/*
 * Predicate deciding whether a given SWT control is to be used.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.widgets.Control;

public interface ControlChecker {
    boolean useControl(Control control);
}
