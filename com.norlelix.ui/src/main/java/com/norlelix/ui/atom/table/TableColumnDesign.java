/*
 * Describes one column: header alignment, text and color, its kind, width ratio, images keyed by
 * string, font, validation against a row, border and empty text.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public interface TableColumnDesign {
    int getHeaderAlignment();
    String getHeaderText();
    TableColumnType getType();
    float getRatio();
    Map<String, Image> getSubstImages();
    Font getFont(AmsterdamConfig config, boolean header);
    Color getHeaderColor();
    String validate(String value, TableRow row, boolean preValidated);
    boolean hasBorder();
    String getEmptyText();
}
