/*
 * Minimal contract for a table cell: refresh from data and expose its widget.
 */
package com.norlelix.ui.atom.table.cell;

import org.eclipse.swt.widgets.Control;

public interface CompositeCellControl {
    void updateControl();

    Control asControl();

}
