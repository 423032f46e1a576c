/*
 * Declares what table drawing code asks of its host: margins, line width and spacing, colors and
 * fonts, column index mapping, configuration, row validation, the design, focus, read-only state
 * and the delete flag.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public interface TableAdapter {

    int getTextMarginWidth();

    int getLinkMarginWidth();

    int getLineWidth();

    int getTextEditorMarginWidth();

    Color getTextColor();

    Font getDefaultFont();

    Font getColumnFont(int index, boolean header);

    int getRealColumnIndex(int columnIndex);

    AmsterdamConfig getConfig();

    String validate(TableRow row);

    TableDesign getDesign();

    void removeFocus();

    boolean isReadOnly();

    boolean isFocused();

    void setInDelete(boolean inDelete);

    int getPriceEditorSpacing();
}
