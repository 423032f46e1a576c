/*
 * Queries and sets whether a given StyleRange counts as styled.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.custom.StyleRange;

public interface StyleRangeChecker {
    boolean isRangeStyled(StyleRange range);

    void setRangeStyled(StyleRange range, boolean styled);
}
