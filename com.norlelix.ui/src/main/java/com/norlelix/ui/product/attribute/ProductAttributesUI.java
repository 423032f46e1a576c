/*
 * Edits the enum attribute declarations of an item in a table, with the rows from the inherited
 * declarations first and the item's own declarations after them. setInput keeps the input, reads
 * its inherited declarations and takes a copy of its own declarations container, and the table
 * adapter sends every add, remove and reorder to that copy; only save writes the copy back to the
 * input. createRows records how many inherited rows it built in myInheritedCount, and
 * row2choiceIndex uses that count to map table rows to indices of own choices. The type link of a
 * row opens an EnumAttributeDialog whose result is kept in the copy's map from declaration to item
 * name to class ID to article. Renaming swaps in a new declaration object and moves that map entry
 * to it.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AttributeType;
import com.norlelix.model.datatypes.EnumAttributeDeclarationType;
import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.resourcefw.util.AttributeUtil;
import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.atom.dialog.TableUIInput;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TablePosition;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.AttributeInheritanceSupport;
import com.norlelix.ui.product.model.AttributeOperation;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;
import com.norlelix.ui.product.model.EnumAttributeDeclarationSetContainer;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProductAttributesUI extends TableUI<ProductAttributeDeclaration<?>, Object, ItemAttributeSet> {
    /**
     * Put between value names by getEnumValueList, so values A, B and C give "A, B, C".
     */
    private static final String ATTRIBUTE_ENUM_SEPARATOR = ", ";
    
    /**
     * Maps each localized type label to its attribute type; the static block fills it from four
     * message keys.
     */
    private static final Map<String, AttributeType> HUMAN_2_INNER_TYPE_NAMES;
    /**
     * Inverse of HUMAN_2_INNER_TYPE_NAMES, read by getTypeHumanName; a type with no entry is shown
     * by its own type name.
     */
    private static final Map<AttributeType, String> INNER_2_HUMAN_TYPE_NAMES;
    static {
        HUMAN_2_INNER_TYPE_NAMES = new HashMap<String, AttributeType>();
        HUMAN_2_INNER_TYPE_NAMES.put(Messages.getString("ProductAttributesUI.type_string"), AttributeType.STRING);
        HUMAN_2_INNER_TYPE_NAMES.put(Messages.getString("ProductAttributesUI.type_integer"), AttributeType.NUMERIC);
        HUMAN_2_INNER_TYPE_NAMES.put(Messages.getString("ProductAttributesUI.type_enum"), AttributeType.CHOICE);
        HUMAN_2_INNER_TYPE_NAMES.put(Messages.getString("ProductAttributesUI.type_boolean"), AttributeType.BOOLEAN);
        INNER_2_HUMAN_TYPE_NAMES = new HashMap<AttributeType, String>();
        // Built by flipping each entry of the first map, so both maps hold the same pairs.
        for (Map.Entry<String, AttributeType> human2inner : HUMAN_2_INNER_TYPE_NAMES.entrySet()) {
            INNER_2_HUMAN_TYPE_NAMES.put(human2inner.getValue(), human2inner.getKey());
        }
    }
    
    /**
     * The set handed to setInput; its own declarations change only when the table adapter's save
     * runs.
     */
    private ItemAttributeSet myInput;
    /**
     * Declarations inherited from elsewhere; setColumnValue allows for this being null.
     */
    private ProductAttributeDeclarationSet myInheritedAttributeDeclarations;
    /**
     * Working copy that the table and the dialogs edit, with the declaration set and the
     * per-attribute article map; it stays null until setInput runs, so the dialog and row methods
     * need setInput first.
     */
    private EnumAttributeDeclarationSetContainer myAttributeDeclarationsContainer;
    /**
     * Number of inherited rows at the top of the table, written by createRows each time the rows
     * are rebuilt.
     */
    private int myInheritedCount;
    
    public ProductAttributesUI(Composite parent, AmsterdamConfig config, boolean isReadOnly) {
        super(parent, config, isReadOnly, true);
    }

    @Override
    protected boolean useNavPanelTable() {
        return true;
    }

    /**
     * The last flag tells the dialog whether the working copy has a class name to ID map, that is,
     * whether articles are set per class.
     */
    private EnumAttributeDialog createEnumAttributeDialog() {
        return new EnumAttributeDialog(getShell(), getConfig(), isReadOnly(), myAttributeDeclarationsContainer.getClassName2ID() != null);
    }
    
    /**
     * Builds an enum declaration named choiceName with no article map yet, opens the dialog on it,
     * and adds it as an own choice only when the dialog's listener fires.
     */
    @Override
    protected void newChoice(String choiceName) {
        final ProductAttributeDeclaration<EnumItem> newAttributeDeclaration = AttributeUtil.createProductAttributeDeclaration(choiceName, new EnumAttributeDeclarationType());
        final EnumAttributeDialog enumAttributeDialog = createEnumAttributeDialog();
        final ClassedAttributeDeclarationContainer<EnumItem> declarationContainer = new ClassedAttributeDeclarationContainer<EnumItem>(newAttributeDeclaration, null, myAttributeDeclarationsContainer.getClassName2ID());
        enumAttributeDialog.setInput(declarationContainer);
        enumAttributeDialog.setListener(new DialogUIListener() {
            @Override
            public void finished(int code) {
                // The article map is stored under the same declaration object that is added next,
                // so linkActivated can find it later with get.
                myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().put(declarationContainer.getProductAttributeDeclaration(), declarationContainer.getItemName2ClassID2Article());
                addChoice(declarationContainer.getProductAttributeDeclaration());
            }
        });
        enumAttributeDialog.open();
    }

    @Override
    protected String getChoiceNameEmptyWarning() {
        return Messages.getString("ProductAttributesUI.attribute_name_empty");
    }
    
    @Override
    protected String getChoiceNameNotUniqueWarning() {
        return Messages.getString("ProductAttributesUI.attribute_name_not_unique");
    }
    
    @Override
    protected String getAdderLabelCaption() {
        return Messages.getString("ProductAttributesUI.attribute_adder_label");
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    protected String getChoiceName(ProductAttributeDeclaration choice) {
        return choice.getName();
    }

    /**
     * Inherited rows map to -1, so they are no choice; with two inherited rows, rows 0 and 1 give
     * -1 and row 3 gives choice 1.
     */
    @Override
    protected int row2choiceIndex(int rowIndex) {
        return rowIndex < myInheritedCount ? -1 : rowIndex - myInheritedCount;
    }
    
    @Override
    public void setInput(final ItemAttributeSet input) {
        myInput = input;
        // Taken once per setInput; createRows and setColumnValue read this field later.
        myInheritedAttributeDeclarations = myInput.getInheritedEnumAttributeDeclarations();
        // A copy, so that table edits reach the input only through save.
        myAttributeDeclarationsContainer = myInput.getOwnEnumAttributeDeclarationsCopy();
        setTableInput(new TableUIInput<ProductAttributeDeclaration<?>>() {
            @Override
            public Collection<ProductAttributeDeclaration<?>> getChoices() {
                return myAttributeDeclarationsContainer.getEnumAttributeDeclarations().getItems();
            }

            // Adds to the set in the working copy; newChoice has already stored its article map
            // under the same key.
            @Override
            public void addChoice(ProductAttributeDeclaration choice) {
                myAttributeDeclarationsContainer.getEnumAttributeDeclarations().addItem(choice);
            }

            // Also drops the declaration's article map, so a later declaration with the same key
            // does not pick up stale articles.
            @Override
            public void removeChoice(ProductAttributeDeclaration choice) {
                myAttributeDeclarationsContainer.getEnumAttributeDeclarations().removeItem(choice);
                myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().remove(choice);
            }

            @Override
            public String getTitle() {
                return Messages.getString("ProductAttributesUI.title_label");
            }

            @Override
            public void save() {
                myInput.setOwnEnumAttributeDeclarations(myAttributeDeclarationsContainer);
            }

            // Rebuilds the set in the list's order, which is how reordering the table reaches the
            // working copy.
            @Override
            public void setChoices(ArrayList<ProductAttributeDeclaration<?>> choices) {
                ProductAttributeDeclarationSet declarations = new ProductAttributeDeclarationSet();
                for (ProductAttributeDeclaration<?> declaration : choices) {
                    declarations.addItem(declaration);
                }
                myAttributeDeclarationsContainer.setEnumAttributeDeclarations(declarations);
            }
        });
    }
        
    /**
     * Joins the value names of an enum declaration with ", " and gives an empty string when there
     * are none; the type is cast to EnumAttributeDeclarationType, so a declaration of another type
     * throws ClassCastException.
     */
    public static String getEnumValueList(ProductAttributeDeclaration attributeDeclaration) {
        StringBuffer result = new StringBuffer();
        for (String enumItem : ((EnumAttributeDeclarationType) attributeDeclaration.getType()).getValueNames()) {
            if (result.length() != 0) {
                result.append(ATTRIBUTE_ENUM_SEPARATOR);
            }
            result.append(enumItem);
        }
        return result.toString();
    }
    
    /**
     * Looks up the localized label for the declaration's type and falls back to the declaration's
     * own type name for a type outside the four mapped ones.
     */
    private static String getTypeHumanName(ProductAttributeDeclaration<?> attributeDeclaration) {
        AttributeType innerType = attributeDeclaration.getAttributeType();
        return INNER_2_HUMAN_TYPE_NAMES.containsKey(innerType) ? INNER_2_HUMAN_TYPE_NAMES.get(innerType) : attributeDeclaration.getTypeName();
    }
    
    @Override
    protected ProductAttributeDeclaration<?>[] createEmptyChoiceArray() {
        return new ProductAttributeDeclaration[0];
    }

    /**
     * Column 0 is the name at 0.3 of the width, column 1 the type link at 0.5, then the delete
     * column; linkActivated and setColumnValue rely on these indices.
     */
    @Override
    protected TableColumnDesignImpl[] createTableColumnDesigns() {
        return new TableColumnDesignImpl[] {
            new NameColumnDesign(Messages.getString("Columns.attribute_name"), 0.3f),
            new TableColumnDesignImpl(TableColumnType.LINK, SWT.LEFT, Messages.getString("Columns.type"), 0.5f, null),
            new DeleteColumnDesign()
        };
    }

    /**
     * No check across all choices is made here.
     */
    @Override
    protected String validateChoices() {
        return null;
    }

    /**
     * Rebuilds every row and resets myInheritedCount, so row2choiceIndex is only right after the
     * latest call.
     */
    @Override
    protected Collection<TableRow> createRows() {
        final ArrayList<TableRow> result = new ArrayList<TableRow>();
        // Rows for inherited declarations are added first and carry no choice data, so they cannot
        // be edited as own choices.
        AttributeInheritanceSupport.getInstance().processInheritedAttributeDeclarations(myInheritedAttributeDeclarations, myAttributeDeclarationsContainer.getEnumAttributeDeclarations(), new AttributeOperation() {
            @Override
            public void processAttributeDeclaration(ProductAttributeDeclaration attributeDeclaration) {
                result.add(new AttributeTableRow(attributeDeclaration, true, null));
            }
        });
        // Must be set before own rows are added, since it counts only the inherited rows built so
        // far.
        myInheritedCount = result.size();
        for (ProductAttributeDeclaration attributeDeclaration : myAttributeDeclarationsContainer.getEnumAttributeDeclarations().getItems()) {
            // Own rows carry their declaration as row data; setColumnValue reads it back with
            // getData.
            result.add(new AttributeTableRow(attributeDeclaration, false, attributeDeclaration));
        }
        return result;
    }

    
    /**
     * One table row for an inherited or own declaration, holding the declaration for the type
     * dialog and renaming.
     */
    private class AttributeTableRow extends ChoiceRowBase {
        private final ProductAttributeDeclaration<EnumItem> myAttributeDeclaration;
        private final boolean myIsInherited;
        
        public AttributeTableRow(ProductAttributeDeclaration<EnumItem> attributeDeclaration, boolean isInherited, ProductAttributeDeclaration<?> attribute) {
            // Cells are the name, then the value list for a choice type or the type label for any
            // other, and null for the delete column.
            super(new Object[] { attributeDeclaration.getName(), attributeDeclaration.getAttributeType() == AttributeType.CHOICE ? ProductAttributesUI.getEnumValueList(attributeDeclaration) : ProductAttributesUI.getTypeHumanName(attributeDeclaration), null },
                    isInherited, attribute);
            myIsInherited = isInherited;
            myAttributeDeclaration = attributeDeclaration;
        }
        
        @Override
        public void linkActivated(int columnIndex) {
            if (columnIndex != 1) {
                LogUtil.error("Unexpected column index: " + columnIndex);
                return;
            }
            final EnumAttributeDialog enumAttributeDialog = createEnumAttributeDialog();
            // Opens on this declaration with its stored article map, which is null if none was
            // ever stored.
            final ClassedAttributeDeclarationContainer<EnumItem> declarationContainer = new ClassedAttributeDeclarationContainer<EnumItem>(myAttributeDeclaration, myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().get(myAttributeDeclaration), myAttributeDeclarationsContainer.getClassName2ID());
            enumAttributeDialog.setInput(declarationContainer);
            enumAttributeDialog.setListener(new DialogUIListener() {
                @Override
                public void finished(int code) {
                    myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().put(myAttributeDeclaration, declarationContainer.getItemName2ClassID2Article());
                    // Rebuilds the rows so the type cell shows the edited values, keeping the
                    // table position.
                    resetChoicesTable(TablePosition.KEEP);
                }
            });
            enumAttributeDialog.open();
        }

        @Override
        public boolean isColumnEnabled(int columnIndex) {
            // Reads as (not locked and a choice type) or (column 1 and own row): an unlocked
            // choice-type row has every column enabled, inherited or not, while any other row
            // enables only the type column, and only for own rows.
            return !isLocked() && myAttributeDeclaration.getAttributeType() == AttributeType.CHOICE || columnIndex == 1 && !myIsInherited;
        }

        @Override
        public void setColumnValue(int columnIndex, Object value, Runnable[] afterSet) {
            super.setColumnValue(columnIndex, value, afterSet);
            if (columnIndex != 0) {
                LogUtil.error("Unexpected column index: " + columnIndex);
                return;
            }
            final ProductAttributeDeclaration oldAttribute = (ProductAttributeDeclaration) getData();
            final ProductAttributeDeclaration newAttribute = AttributeUtil.createProductAttributeDeclaration((String) value, oldAttribute.getType());
            ProductAttributeDeclarationSet newAttributeDeclarations = new ProductAttributeDeclarationSet();
            for (ProductAttributeDeclaration item : myAttributeDeclarationsContainer.getEnumAttributeDeclarations().getItems()) {
                // Compared by identity, so only the edited object is swapped and the order of the
                // set stays as it was.
                newAttributeDeclarations.addItem(item == oldAttribute ? newAttribute : item);
            }
            myAttributeDeclarationsContainer.setEnumAttributeDeclarations(newAttributeDeclarations);
            // remove returns the old map, null if there was none, and that value goes under the
            // new declaration.
            myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().put(newAttribute, myAttributeDeclarationsContainer.getAttribute2ItemName2ClassID2Article().remove(oldAttribute));
            
            // The offset is +1 if the old name is in the inherited set and -1 if the new name is;
            // an old name that is inherited and a new one that is not gives +1 and DOWN, both
            // inherited give 0 and KEEP.
            int tablePositionOffset = 0;
            if (myInheritedAttributeDeclarations != null) {
                if (myInheritedAttributeDeclarations.isItemSet(oldAttribute.getName())) {
                    ++tablePositionOffset;
                }
                if (myInheritedAttributeDeclarations.isItemSet(newAttribute.getName())) {
                    --tablePositionOffset;
                }
            }
            final TablePosition tablePosition;
            switch (tablePositionOffset) {
                case -1:
                    tablePosition = TablePosition.UP;
                    break;
                    
                case 1:
                    tablePosition = TablePosition.DOWN;
                    break;
                    
                default:
                    tablePosition = TablePosition.KEEP;
                    break;
            }
            // The table is reset later, after the caller runs afterSet[0], so the caller must pass
            // an array of at least one element.
            afterSet[0] = new Runnable() {
                @Override
                public void run() {
                    resetChoicesTable(tablePosition);
                }
            };
        }

    }

}
