/*
 * Set attribute editor for toppings: it shows the navigation panel table, sets a fixed height and
 * a minimum row height, and gives toppings-specific localized captions, warnings, title and value
 * column name, while all item and choice handling comes from SetAttributeUI.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public class ToppingsAttributeUI extends SetAttributeUI {

    public ToppingsAttributeUI(Composite parent, AmsterdamConfig config, boolean isReadOnly, boolean hasClasses) {
        super(parent, config, isReadOnly, hasClasses);
    }
    
    @Override
    protected boolean useNavPanelTable() {
        return true;
    }
    
    @Override
    protected int getHeight() {
        // Fixed height of 560, whatever the number of items.
        return 560;
    }

    @Override
    protected int getMinRowHeight() {
        // Minimum row height of 18 for the toppings table.
        return 18;
    }
    
    @Override
    protected String getAdderLabelCaption() {
        // Caption beside the field where a new topping name is typed.
        return Messages.getString("ToppingsAttributeUI.item_adder_label");
    }

    @Override
    protected String getChoiceNameEmptyWarning() {
        // Warning shown for an empty topping name.
        return Messages.getString("ToppingsAttributeUI.name_empty");
    }
    
    @Override
    protected String getChoiceNameNotUniqueWarning() {
        // Warning shown when the topping name is already used by another item.
        return Messages.getString("ToppingsAttributeUI.name_not_unique");
    }
    
    @Override
    protected String getTitle(String attributeName) {
        // Ignores attributeName, so the title is the same for every toppings attribute.
        return Messages.getString("ToppingsAttributeUI.title_label");
    }

    @Override
    protected String getValueItemColumnName() {
        return Messages.getString("Columns.topping_item");
    }
}
