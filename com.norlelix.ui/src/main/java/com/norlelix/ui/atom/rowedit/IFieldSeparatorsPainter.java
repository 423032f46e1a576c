package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for an object that paints field separators before paint the complete row.
 *
 * One purpose of this object is to get the overlapping part of the separator and the content painted right.
 *
 */
public interface IFieldSeparatorsPainter {

    /**
     * Method that is to be called in order to paint the separators between the fields.
     * 
     * @param newGC swt graphic context
     * @param x left coordinate of row
     * @param y top coordinate of row
     * @param row control for row
     * @param isAtFirstRow flag that is <code>true</code> if row is the first sibling
     */
    public void paintFieldSeparators(GC newGC, final int x, final int y, final Control row, final boolean isAtFirstRow);
}
