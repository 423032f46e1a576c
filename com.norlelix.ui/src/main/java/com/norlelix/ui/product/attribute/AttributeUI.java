/*
 * Edits an attribute declaration as a table of choices. setInput converts the declaration's type
 * into choice objects, and saving converts the edited choices back into a new type stored on the
 * same declaration. Subclasses supply both conversions, the title and how a choice is created,
 * while this class routes new names through createChoice into addChoice.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.atom.dialog.TableUIArrayInput;
import com.norlelix.ui.atom.table.TableRowIndexMapper;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ProductAttributeDeclarationContainer;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

abstract public class AttributeUI<V extends ValueItem, C extends Choice, I extends ProductAttributeDeclarationContainer<V>, D> extends TableUI<C, D, I> {

    /**
     * Set by setInput before the choices are built, so subclass conversions can reach the
     * container through getAttributeInput.
     */
    private I myInput;

    public AttributeUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean supportReordering) {
        this(parent, config, readOnly, supportReordering, null);
    }

    public AttributeUI(Composite parent, AmsterdamConfig config, boolean isReadOnly, boolean supportReordering, D customData) {
        super(parent, config, isReadOnly, supportReordering, customData);
    }

    @Override
    protected TableRowIndexMapper createTableRowIndexMapper() {
        return null;
    }

    @Override
    protected void newChoice(String choiceName) {
        // The abstract factory lets each subclass set extra fields on a choice, such as a default
        // flag, before it joins the list.
        addChoice(createChoice(choiceName));
    }

    @Override
    protected String getChoiceName(C choice) {
        return choice.getName();
    }

    @Override
    @SuppressWarnings("hiding")
    public void setInput(I input) {
        myInput = input;
        setTableInput(new TableUIArrayInput<C>(inputType2Choices(myInput.getProductAttributeDeclaration().getType())) {

            @Override
            public void save() {
                myInput.getProductAttributeDeclaration().setType(choices2InputType(getChoices()));
            }

            @Override
            public String getTitle() {
                return AttributeUI.this.getTitle(myInput.getProductAttributeDeclaration().getName());
            }

        });
    }

    final protected I getAttributeInput() {
        return myInput;
    }

    abstract protected C createChoice(String choiceName);

    abstract protected ArrayList<C> inputType2Choices(AbstractAttributeDeclarationType<V> inputType);

    abstract protected AbstractAttributeDeclarationType<V> choices2InputType(ArrayList<C> choices);

    abstract protected String getTitle(String attributeName);

}
