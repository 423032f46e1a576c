/*
 * Adapts the generic dialog window to attribute editing: it fixes how the title and the table UI
 * are obtained. Subclasses supply an attribute-specific UI and a title built from the attribute
 * name.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.atom.dialog.DialogWindow;
import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ProductAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

abstract public class AttributeDialog<V extends ValueItem, C extends Choice, I extends ProductAttributeDeclarationContainer<V>> extends DialogWindow<I> {

    public AttributeDialog(Shell parent, AmsterdamConfig config, boolean isReadOnly) {
        super(parent, config, isReadOnly);
    }

    /**
     * Reads the name from the input's attribute declaration and hands it to the abstract overload,
     * so subclasses never see the container.
     */
    @Override
    final protected String getTitle(I input) {
        return getTitle(input.getProductAttributeDeclaration().getName());
    }

    @Override
    final protected TableUI<?, ?, I> createUI(Composite mainComp, AmsterdamConfig config, boolean isReadOnly) {
        return createAttributeUI(mainComp, config, isReadOnly);
    }

    abstract protected AttributeUI<V, C, I, ?> createAttributeUI(Composite mainComp, AmsterdamConfig config, boolean isReadOnly);

    abstract protected String getTitle(String attributeName);

}
