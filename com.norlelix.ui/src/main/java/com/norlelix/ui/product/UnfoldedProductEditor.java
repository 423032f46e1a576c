/*
 * Builds the expanded editor for a product item, with two layouts chosen by whether the product's
 * attribute set carries a class list. createFields builds name, price and description fields, and
 * createContentPanel adds a hidden, layout-excluded panel holding a two-column table of class
 * names and editable class prices. On each setModel call the content grid, the name span and the
 * visibility of the price field and the class panel are switched, the table is refilled, and the
 * row editor's list of column editors is rebuilt. setModel uses the fields and the class-price
 * panel, so createFields and createContentPanel must already have run.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.atom.rowedit.IColumnEditor;
import com.norlelix.ui.atom.rowedit.InnerSimpleTextEditor;
import com.norlelix.ui.atom.rowedit.PriceEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.TextEditor;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.table.ColumnEditorBehavior;
import com.norlelix.ui.atom.table.ManualDrawnTable;
import com.norlelix.ui.atom.table.ManualDrawnTableImpl;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TableDesignImpl;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.TableRowBase;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductClass;
import com.norlelix.ui.product.model.ProductNamedClass;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class UnfoldedProductEditor extends UnfoldedItemEditor
{

  /**
   * Width hint in pixels for the price editor, applied together with turning off horizontal
   * grabbing so the field stays narrow.
   */
  private static final int PRICE_FIELD_WIDTH = 70;
  /**
   * Width hint in pixels for the class prices panel in the content grid.
   */
  private static final int CLASS_PRICES_PANEL_WIDTH = 150;
  /**
   * FillLayout margins around the class prices table inside its panel.
   */
  private static final int CLASS_PRICES_TABLE_MARGIN_WIDTH = 3;
  private static final int CLASS_PRICES_TABLE_MARGIN_HEIGHT = 5;
  /**
   * Header and row heights in pixels passed to the class prices table design.
   */
  private static final int CLASS_PRICES_TABLE_HEADER_HEIGHT = 20;
  private static final int CLASS_PRICES_TABLE_ROW_HEIGHT = 22;

  /**
   * Prefixed to a ClassID's string form to name each class price cell editor, keeping names
   * distinct from the other field columns and unique per class.
   */
  private static final String CLASS_PRICE_COLUMN_NAME_PREFIX = "ClassPrice:";

  /**
   * Kept so setModel can reach their column editors and layout data when switching layouts.
   */
  private Field myNameField;
  private Field myPriceField;
  private Field myDescriptionField;
  private Composite myClassPricesPanel;
  private ManualDrawnTable myClassPricesTable;
  /**
   * Defaults to true, and showCodesLink reports the current value.
   */
  private boolean myCodesLinkVisible = true;
  
  public UnfoldedProductEditor(final Composite parent,
                               final AmsterdamConfig config,
                               final EnumAttributesLinkSupport enumAttributesLinkSupport,
                               final OptionsLinkSupport optionsLinkSupport,
                               final ToppingsLinkSupport toppingsLinkSupport,
                               final IngredientsLinkSupport ingredientsLinkSupport,
                               final ClassesLinkSupport classesLinkSupport,
                               final CodesLinkSupport codesLinkSupport,
                               final Point foldedContentMargins)
  {
    // Unlike the category editor, a product editor passes no fold adaptor to the base class.
    super(parent,
          config,
          null,
          ProductEditor.PRODUCT_ROW_DEFINITION,
          enumAttributesLinkSupport,
          optionsLinkSupport,
          toppingsLinkSupport,
          ingredientsLinkSupport,
          classesLinkSupport,
          codesLinkSupport,
          foldedContentMargins);
  }
  
  protected Font getTitleFont()
  {
    return getConfig().getFonts().getBold("amsterdam.fonts.smallText");
  }
  
  protected String getTitle()
  {
    // The current model must be a Product, or this cast throws ClassCastException.
    return ((Product)getModelAsItem()).getName();
  }
  
  protected void createFields()
  {
    myNameField = new Field(
        ProductEditor.NAME_COLUMN_DEFINITION,
        2, 1)
    {
      protected TextEditor createEditor(
          final TextEditorModel model)
      {
        return new InnerSimpleTextEditor(model);
      }
    };
    // Price field using a PriceEditor, right-aligned, with a fixed width hint instead of
    // stretching.
    myPriceField = new Field(
        ProductEditor.PRICE_COLUMN_DEFINITION,
        1, 2)
    {
      protected TextEditor createEditor(
          final TextEditorModel model)
      {
        return new PriceEditor(model);
      }
      
      protected ColumnAppearance createColumnAppearance()
      {
        return new DefaultColumnAppearance()
        {
          public int getAlignment()
          {
            return SWT.RIGHT;
          }
        };
      }
      
      protected GridData createEditorGridData()
      {
        final GridData result = super.createEditorGridData();
        result.grabExcessHorizontalSpace = false;
        result.widthHint = PRICE_FIELD_WIDTH;
        return result;
      }
    };
    myDescriptionField = new DescriptionField(
        ProductEditor.DESCRIPTION_COLUMN_DEFINITION,
        3);
  }
  
  /**
   * Only stores the flag, and nothing here redraws, so the change appears when the base class next
   * asks showCodesLink.
   */
  public void setCodesLinkVisible(
      final boolean value)
  {
    myCodesLinkVisible = value;
  }
  
  protected boolean showPackageElementsLink()
  {
    return false;
  }
  
  protected boolean showCodesLink()
  {
    return myCodesLinkVisible;
  }
  
  protected Composite createContentPanel(
      final Composite parent,
      final boolean hasFoldButton, 
      final boolean hasImageEditor, 
      final Object contentData)
  {
    // The base panel is built first, since the code below adds to getContentPanel() and positions
    // relative to the image editor.
    final Composite result = super.createContentPanel(
        parent, hasFoldButton, hasImageEditor, contentData);

    // Init class prices panel
    myClassPricesPanel = new Composite(getContentPanel(), SWT.NONE);
    // Starts hidden and excluded from the grid, so it takes no space until setModel finds a class
    // list.
    myClassPricesPanel.setVisible(false);
    GridData gridData = new GridData(
        SWT.END, SWT.FILL, false, true);
    gridData.widthHint = CLASS_PRICES_PANEL_WIDTH;
    gridData.exclude = true;
    myClassPricesPanel.setLayoutData(gridData);
    // Places the panel before the image editor among the content panel's children, so the grid
    // lays it out ahead of the image.
    myClassPricesPanel.moveAbove(getImageEditor().asControl());
    final FillLayout fillLayout = new FillLayout();
    fillLayout.marginWidth = CLASS_PRICES_TABLE_MARGIN_WIDTH;
    fillLayout.marginHeight = CLASS_PRICES_TABLE_MARGIN_HEIGHT;
    myClassPricesPanel.setLayout(fillLayout);
    // INHERIT_FORCE makes the table draw over the panel's inherited background.
    myClassPricesPanel.setBackgroundMode(SWT.INHERIT_FORCE);
    
    // Init class prices table
    final ColumnEditorBehavior columnEditorBehavior = 
      new ColumnEditorBehavior()
      {
        public RowDefinition getRowDefinition()
        {
          return UnfoldedProductEditor.this.getRowDefinition();
        }
        
        public void notifyOnAfterEntered(
            final IColumnEditor columnEditor)
        {
          UnfoldedProductEditor.this.getRowEditorBehavior().columnEntered(
              columnEditor);
        }
        
        public void notifyOnBeforeLeft(
            final PerformCheck check)
        {
          UnfoldedProductEditor.this.doNotifyOnBeforeLeft(check);
        }
        
        public void startEditing(
            final String columnName)
        {
          getRowEditorBehavior().startEditing(
              columnName,
              null);
        }
        
        public void notifyOnEditStarted(
            final int columnIndex, 
            final Object tableRowData,
            final String oldValue)
        {
          // tableRowData is the ProductClassContainerImpl attached to each row in setModel, which
          // this cast relies on.
          getRowEditorListener().fieldEditStarted(
              null,
              (ProductClassContainerImpl)tableRowData,
              oldValue);
        }
        
        public void notifyOnEditFinished(
            final String newValue)
        {
          getRowEditorListener().fieldEditFinished(newValue);
        }
        
        public void setKeyListenerForControl(
            Control control)
        {
          UnfoldedProductEditor.this.setKeyListenerForControl(control);
        }
        
        public String getEditorName(
            final int columnIndex, 
            final Object tableRowData)
        {
          // Gives the same name that ProductClassContainerImpl.getColumnName produces for that
          // row's class.
          return getClassPriceColumnName(
              ((ProductClassContainerImpl)tableRowData).getProductClass().getClassID());
        }
      };
    // Two columns of half width each: a plain text column for the class name and a price editor
    // column for the class price.
    myClassPricesTable = new ManualDrawnTableImpl(
        myClassPricesPanel,
        getConfig(),
        new TableDesignImpl(
            null,
            false,
            false,
            CLASS_PRICES_TABLE_ROW_HEIGHT,
            CLASS_PRICES_TABLE_HEADER_HEIGHT,
            columnEditorBehavior,
            new TableColumnDesignImpl[] {
              new TableColumnDesignImpl(
                  TableColumnType.TEXT,
                  SWT.LEFT,
                  "",
                  0.5f,
                  null),
              new TableColumnDesignImpl(
                  TableColumnType.PRICE_EDITOR,
                  SWT.RIGHT,
                  Messages.getString("Editors.columnClassPrice"),
                  0.5f,
                  null)
              {
                public String validate(
                    final String value,
                    final TableRow row,
                    final boolean preValidated)
                {
                  return preValidated ? null : "";
                }
                
                // The price column header uses the fixed text colour and font, while cells return
                // null so the table uses its default font.
                public Color getHeaderColor()
                {
                  return getFixedTextColor();
                }
                
                public Font getFont(
                    final AmsterdamConfig config,
                    final boolean header)
                {
                  return header ? getFixedTextFont() : null;
                }
              }
            }));
    
    return result;
  }
  
  /**
   * For a class ID whose toString is "A", this yields "ClassPrice:A".
   */
  private String getClassPriceColumnName(
      final ClassID classID)
  {
    return new StringBuilder()
        .append(CLASS_PRICE_COLUMN_NAME_PREFIX)
        .append(classID.toString()).toString();
  }
  
  public void setModel(final Object model)
  {
    // A null class list means the product has no classes, but an empty non-null list still picks
    // the class layout and shows an empty table.
    final List<ProductNamedClass> classList = 
      ((Product)model).getAttributeSet().getClassList();
    final boolean hasClassList = classList != null;
    ((GridLayout)getContentPanel().getLayout()).numColumns = 
      hasClassList ? 3 : 2;
    ((GridData)myNameField.getColumnEditor().asControl().getLayoutData()).horizontalSpan = 
      hasClassList ? 5 : 3;
    // With classes, the single price field is excluded, since prices are then edited per class in
    // the table.
    myPriceField.setExcluded(hasClassList);
    myClassPricesPanel.setVisible(hasClassList);
    ((GridData)myClassPricesPanel.getLayoutData()).exclude = !hasClassList;
    if (hasClassList)
    {
      final ArrayList<TableRow> classRows = new ArrayList<TableRow>();
      for (final ProductNamedClass productClass : classList)
      {
        // Each row holds the class name and its formatted price, with a null price shown as
        // formatted zero, and carries a container linking the row back to its class.
        classRows.add(new TableRowBase(
            new Object[]{
                productClass.getClassName(), 
                MoneyUtil.getInstance().formatMoneyValueDefault(
                    productClass.getPrice() == null ? 
                        BigDecimal.ZERO : productClass.getPrice())},
            false,
            new ProductClassContainerImpl(productClass))
        {
          public void setColumnValue(
              final int columnIndex, 
              final Object value,
              final Runnable[] afterSet)
          {
            // The superclass sets the value before the check, so a call for any column other than
            // the price column is still applied and only logged.
            super.setColumnValue(columnIndex, value, afterSet);
            if (columnIndex != 1)
            {
              LogUtil.error("Unexpected column index: " + columnIndex);
              return;
            }
          }
          
          // The price column is disabled while the product tab is read-only, and the name column
          // follows only the superclass rule.
          public boolean isColumnEnabled(
              final int columnIndex)
          {
            return
                super.isColumnEnabled(columnIndex) && 
                (columnIndex != 1 || !ModeManager.getInstance().isProductTabReadOnly());
          }
        });
      }
      myClassPricesTable.setInput(classRows.toArray(new TableRow[0]));
    }

    // The editor list is rebuilt on each call in the order name, price (only without classes) and
    // description, so editors from a previous model do not remain.
    getRowEditorBehavior().clearColumnEditors();
    getRowEditorBehavior().addColumnEditor(myNameField.getColumnEditor());
    if (!hasClassList)
      getRowEditorBehavior().addColumnEditor(myPriceField.getColumnEditor());
    getRowEditorBehavior().addColumnEditor(myDescriptionField.getColumnEditor());
    
    super.setModel(model);
    
    if (hasClassList)
    {
      // Class price editors are added after the base setModel call, so they come last in the
      // editor list.
      for (final IColumnEditor columnEditor : myClassPricesTable.getColumnEditors())
        getRowEditorBehavior().addColumnEditor(columnEditor);
    }

    // Relayout applies the changed column count, span and exclude flags.
    getContentPanel().layout();
  }
  
  /**
   * Row data object for the class prices table, holding the ProductClass behind a row and naming
   * its column by class ID; setValue ignores its arguments.
   */
  private class ProductClassContainerImpl implements FieldSetter, ProductClassContainer
  {
    private static final long serialVersionUID = 1L;

    private ProductClass myProductClass;
    
    public ProductClassContainerImpl(
        final ProductClass productClass)
    {
      myProductClass = productClass;
    }
    
    public ProductClass getProductClass()
    {
      return myProductClass;
    }
    
    public void setProductClass(
        final ProductClass productClass)
    {
      // Replaces the held class, which also changes the name getColumnName returns.
      myProductClass = productClass;
    }
    
    public String getColumnName()
    {
      return getClassPriceColumnName(
          myProductClass.getClassID());
    }

    public void setValue(
        final Object model, 
        final String value)
    {
      // Do nothing
    }
    
  }
  
}
