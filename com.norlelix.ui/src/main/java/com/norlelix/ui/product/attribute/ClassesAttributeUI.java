/*
 * Edits a class attribute as a reorderable table of named choices, with a radio column marking the
 * default. Loading parses each stored value name into a choice and attaches the identifier the
 * container maps to that item. Saving builds a fresh declaration type from the choices and
 * replaces the container's item-to-identifier map. Row edits and deletions write straight into the
 * ClassChoice objects, and validateChoices reports a message when the list breaks the rules on
 * count or default.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassAttributeDeclarationContainer;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ClassesAttributeUI extends AttributeUI<ClassItem, ClassChoice, ClassAttributeDeclarationContainer, Object> {

    public ClassesAttributeUI(Composite parent, AmsterdamConfig config, boolean isReadOnly) {
        super(parent, config, isReadOnly, true);
    }

    @Override
    protected Collection<TableRow> createRows() {
        return new Choice2SingleRowMapper() {

            @Override
            protected TableRow choice2row(final ClassChoice choice) {
                // Slots follow the column order: name, default flag, then the delete column, which
                // gets no value here.
                Object[] values = new Object[3];
                values[0] = choice.getName();
                values[1] = choice.isDefault();
                return new ChoiceRowBase(values, false, choice) {

                    @Override
                    public void setColumnValue(int columnIndex, Object value, Runnable[] afterSet) {
                        // The base call updates the row's own value first; the switch then mirrors
                        // the edit into the choice so save sees it, with index 0 the name and 1
                        // the default flag.
                        super.setColumnValue(columnIndex, value, afterSet);
                        switch (columnIndex) {
                            case 0:
                                choice.setName((String) value);
                                break;
                            case 1:
                                choice.setDefault((Boolean) value);
                                break;
                            default:
                                LogUtil.error("Unexpected column index: " + columnIndex);
                                break;
                        }
                    }

                    @Override
                    public void delete() {
                        // hand the default flag over to another remaining choice
                        if (choice.isDefault()) {
                            // Picks the first other choice in list order. With choices A
                            // (default), B and C, deleting A makes B default; with A alone,
                            // nothing is handed over.
                            for (ClassChoice other : ClassesAttributeUI.this.getChoices()) {
                                if (other != choice) {
                                    other.setDefault(true);
                                    break;
                                }
                            }
                        }
                        super.delete();
                    }

                };
            }

        }.createRows();
    }

    @Override
    protected TableColumnDesignImpl[] createTableColumnDesigns() {
        // Column order must match the indexes used in choice2row and setColumnValue: name at 0,
        // default at 1, delete last.
        return new TableColumnDesignImpl[] { new NameColumnDesign(Messages.getString("Columns.size_item"), 0.6f),
                new TableColumnDesignImpl(TableColumnType.RADIO, SWT.CENTER, Messages.getString("Columns.default"), 0.2f, null), new DeleteColumnDesign() };
    }

    @Override
    protected ClassChoice[] createEmptyChoiceArray() {
        return new ClassChoice[0];
    }

    @Override
    protected ClassChoice createChoice(String choiceName) {
        // A choice created while the list is empty becomes the default, so a list built from
        // nothing starts with one; later choices start as not default. Each gets a new ClassID.
        return new ClassChoice(choiceName, getChoices().isEmpty(), new ClassID());
    }

    @Override
    protected ArrayList<ClassChoice> inputType2Choices(AbstractAttributeDeclarationType<ClassItem> inputType) {
        ArrayList<ClassChoice> result = new ArrayList<ClassChoice>();
        // Assumes the declaration is a ClassAttributeDeclarationType; any other type fails here
        // with a ClassCastException.
        ClassAttributeDeclarationType setType = (ClassAttributeDeclarationType) (Object) inputType;
        for (String valueName : setType.getValueNames()) {
            ClassItem value = inputType.parse(valueName);
            // Reuses the identifier the container keeps for the parsed item, so a choice that is
            // loaded and saved again keeps its ID.
            result.add(new ClassChoice(value.getValue(), value.isDefaultItem(), getAttributeInput().getClassItem2ID().get(value)));
        }
        return result;
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected AbstractAttributeDeclarationType<ClassItem> choices2InputType(ArrayList<ClassChoice> choices) {
        ClassAttributeDeclarationType modifiedType = new ClassAttributeDeclarationType();
        Map<ClassItem, ClassID> map = new HashMap<ClassItem, ClassID>();
        for (ClassChoice choice : choices) {
            // Items are rebuilt from the name and default flag only, and the second argument is
            // always null.
            ClassItem item = new ClassItem(choice.getName(), null, choice.isDefault());
            map.put(item, choice.getID());
            modifiedType.put(item);
        }
        // Replaces the container's whole map as a side effect of conversion, so removed choices
        // drop out of it and the next load reads these IDs.
        getAttributeInput().setClassItem2ID(map);
        return (AbstractAttributeDeclarationType) modifiedType;
    }

    @Override
    protected String getAdderLabelCaption() {
        return Messages.getString("ClassesAttributeUI.size_item_adder_label");
    }

    @Override
    protected String getChoiceNameEmptyWarning() {
        return Messages.getString("ClassesAttributeUI.size_name_empty");
    }

    @Override
    protected String getChoiceNameNotUniqueWarning() {
        return Messages.getString("ClassesAttributeUI.size_name_not_unique");
    }

    @Override
    protected String getTitle(String attributeName) {
        return Messages.getString("ClassesAttributeUI.sizes_title_label");
    }

    @Override
    protected String validateChoices() {
        // An empty list passes and a single choice returns a warning message. With two or more, at
        // least one must be default; for example, three choices with no default return the
        // no-default message.
        switch (getChoices().size()) {
            case 0:
                return null;
            case 1:
                return Messages.getString("ClassesAttributeUI.one_size");
        }
        for (ClassChoice choice : getChoices()) {
            if (choice.isDefault()) {
                return null;
            }
        }
        return Messages.getString("ClassesAttributeUI.no_default_size");
    }
}
