/*
 * Opens the class-attribute editor: it builds a ClassesAttributeUI for the dialog body and gives
 * the dialog a fixed title.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ClassesAttributeDialog extends AttributeDialog<ClassItem, ClassChoice, ClassAttributeDeclarationContainer> {

    public ClassesAttributeDialog(Shell parent, AmsterdamConfig config, boolean isReadOnly) {
        super(parent, config, isReadOnly);
    }

    @Override
    protected AttributeUI<ClassItem, ClassChoice, ClassAttributeDeclarationContainer, Object> createAttributeUI(Composite mainComp, AmsterdamConfig config,
            boolean isReadOnly) {
        return new ClassesAttributeUI(mainComp, config, isReadOnly);
    }

    @Override
    protected String getTitle(String attributeName) {
        return Messages.getString("ClassesAttributeDialog.title_sizes");
    }

}
