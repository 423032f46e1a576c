/*
 * Dialog for the toppings attribute: it builds a ToppingsAttributeUI as its classed editor,
 * passing the read-only and class flags straight through, and shows a fixed localized title.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ToppingsAttributeDialog extends SetAttributeDialogBase {

    public ToppingsAttributeDialog(Shell parentShell, AmsterdamConfig config, boolean isReadOnly, boolean hasClasses) {
        super(parentShell, config, isReadOnly, hasClasses);
    }

    @Override
    protected AttributeUI<SetItem, SetItemChoice, ClassedAttributeDeclarationContainer<SetItem>, ?> createClassedUI(
            Composite parent, AmsterdamConfig config, boolean isReadOnly,
            boolean hasClasses) {
        // The edited content is a ToppingsAttributeUI, which supplies the toppings captions,
        // warnings and sizes.
        return new ToppingsAttributeUI(parent, config, isReadOnly, hasClasses);
    }

    @Override
    protected String getTitle(String attributeName) {
        // Ignores attributeName, so every toppings dialog has the same title.
        return Messages.getString("ToppingsAttributeDialog.title");
    }
}
