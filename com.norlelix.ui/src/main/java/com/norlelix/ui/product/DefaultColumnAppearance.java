/*
 * Default styling for a row-editor label: small text font, the darker row-editor text color and
 * left alignment. apply reads all three through getters that can be overridden, so a subclass
 * changes one aspect by overriding one getter, as CategoryEditor does for the name font.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class DefaultColumnAppearance implements ColumnAppearance, AmsterdamColors.ProductConfig.RowEditorConfig {

    @Override
    public void apply(IManualDrawnLabel label, AmsterdamConfig config) {
        label.asControl().setFont(getFont(config));
        label.asControl().setForeground(getColor(config));
        label.setAlignment(getAlignment());
    }

    public Font getFont(AmsterdamConfig config) {
        return config.getFonts().get("amsterdam.fonts.smallText");
    }

    public Color getColor(AmsterdamConfig config) {
        return config.getColors().get("product.roweditor.text.darker");
    }

    public int getAlignment() {
        return SWT.LEFT;
    }

}
