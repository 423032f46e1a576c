/*
 * Fixes the dialog input to a ClassedAttributeDeclarationContainer and carries a hasClasses flag
 * from the constructor to the UI factory.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

abstract public class ClassifiedAttributeDialogBase<V extends ValueItem, C extends ClassifiedChoice> extends
    AttributeDialog<V, C, ClassedAttributeDeclarationContainer<V>> {

    private final boolean myHasClasses;

    public ClassifiedAttributeDialogBase(Shell parent, AmsterdamConfig config, boolean isReadOnly, boolean hasClasses) {
        super(parent, config, isReadOnly);
        myHasClasses = hasClasses;
    }

    /**
     * Final, so subclasses implement createClassedUI instead. The flag stored at construction is
     * passed on unchanged, since the inherited factory signature has no parameter for it.
     */
    @Override
    final protected AttributeUI<V, C, ClassedAttributeDeclarationContainer<V>, ?> createAttributeUI(
            Composite mainComp, AmsterdamConfig config, boolean isReadOnly) {
        return createClassedUI(mainComp, config, isReadOnly, myHasClasses);
    }

    abstract protected AttributeUI<V, C, ClassedAttributeDeclarationContainer<V>, ?> createClassedUI(
            Composite mainComp, AmsterdamConfig config, boolean isReadOnly, boolean hasClasses);

}
