package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Control;

/**
 * Simple tab to choose from tabs.
 */
public interface Tab {

    /**
     * The control that TabsPane lays out, disposes and listens on for SWT.Selection.
     */
    Control asControl();

    /**
     * Select/Deselect tab
     * @param isSelected
     */
    void setSelected(boolean isSelected);
}
