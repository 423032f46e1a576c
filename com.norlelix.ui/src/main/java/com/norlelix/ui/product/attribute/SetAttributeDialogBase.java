/*
 * Ties the classified attribute dialog base to set items and their SetItemChoice rows; it passes
 * its constructor arguments on unchanged, and subclasses supply the UI and the title.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Shell;

public abstract class SetAttributeDialogBase extends ClassifiedAttributeDialogBase<SetItem, SetItemChoice> {

    public SetAttributeDialogBase(Shell parentShell, AmsterdamConfig config, boolean isReadOnly, boolean hasClasses) {
        super(parentShell, config, isReadOnly, hasClasses);
    }

}
