/*
 * Builds, once during class initialisation, the row layout shared by every product row and hands
 * it to the base row editor. Three columns read and write a product's name, description and price
 * as strings. The price column's view text becomes the single class price, or a minimum-to-maximum
 * range, when the product has named classes. Appearances are keyed by column name plus a null key.
 * The null and Price entries use the configured lighter text colour, and Price is also
 * right-aligned.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnEditorType;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowDefinitionImpl;
import com.norlelix.ui.atom.rowedit.RowEditorBase;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductNamedClass;
import com.norlelix.ui.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Ui editor for products, basically an input form consisting of the name,
 * description and price. The price is shown as a range when the product's
 * classes differ in price.
 */
@SuppressWarnings("hiding")
public class ProductEditor extends RowEditorBase implements ColumnNames {

	/**
	 * These static finals are assigned inside the static block below, each within the expression
	 * that adds it to the column list.
	 */
	public static final RowDefinition PRODUCT_ROW_DEFINITION;

	public static final ColumnDefinition NAME_COLUMN_DEFINITION;

	public static final ColumnDefinition DESCRIPTION_COLUMN_DEFINITION;

	public static final ColumnDefinition PRICE_COLUMN_DEFINITION;

	static {
		HashMap<String, ColumnAppearance> columnAppearances = new HashMap<String, ColumnAppearance>();

		// Entry under the null key, separate from the Name and Price entries; it uses the lighter
		// colour without right alignment.
		columnAppearances.put(null, new DefaultColumnAppearance(){
			@Override
			public Color getColor(AmsterdamConfig config) {
				return config.getColors().get("product.roweditor.text.lighter");
			}
		});

		columnAppearances.put("Name", new DefaultColumnAppearance());
		columnAppearances.put("Price", new DefaultColumnAppearance(){
			@Override
			public Color getColor(AmsterdamConfig config) {
				return config.getColors().get("product.roweditor.text.lighter");
			}
			
			@Override
			public int getAlignment() {
				return SWT.RIGHT;
			}
		});

		List<ColumnDefinition> columnDefs = new LinkedList<ColumnDefinition>();
		// Each column is assigned to its public constant and appended to the list in one
		// expression; the list order is the order of the three add calls.
		columnDefs
				.add(NAME_COLUMN_DEFINITION = new ColumnDefinitionImpl(
						"Name",
						Messages
								.getString("Editors.columnName"),
						ColumnEditorType.BASIC, false) {
					@Override
					public String getValue(Object rowModel) {
						return ((Product) rowModel).getName();
					}

					@Override
					public void setValue(Object rowModel, String value) {
						((Product) rowModel).setName(value);
					}
				});
		columnDefs
				.add(DESCRIPTION_COLUMN_DEFINITION = new ColumnDefinitionImpl(
						"Description",
						Messages
								.getString("Editors.columnDescription"),
						ColumnEditorType.DESCRIPTION, true) {
					@Override
					public String getValue(Object rowModel) {
						return ((Product) rowModel).getDescription();
					}

					@Override
					public void setValue(Object rowModel, String value) {
						((Product) rowModel).setDescription(value);
					}
				});
		columnDefs.add(PRICE_COLUMN_DEFINITION = new ColumnDefinitionImpl("Price",
				Messages.getString("Editors.columnPrice"),
				ColumnEditorType.PRICE) {
				
					@Override
					public String getValue(Object rowModel) {
						return ((Product) rowModel).getPrice();
					}

					@Override
					public void setValue(Object rowModel, String value) {
						((Product) rowModel).setPrice(value);
					}
					
					@Override
					public String postProcessViewText(Object model,
							String viewText) {
						
						// Without a model there are no classes to inspect, so the base text is
						// kept.
						if ( model == null )
							return viewText;
						
						Product asProduct = (Product)model;
						List<ProductNamedClass> classList = asProduct.getAttributeSet().getClassList();
						
						// With no named classes, the product's own price text is shown unchanged.
						if ( classList == null || classList.isEmpty() )
							return viewText;
						
						BigDecimal  min=null,
								 	max=null;
						
						for( ProductNamedClass pnc : classList )
						{
							BigDecimal 	price = pnc.getPrice();
							
							// A class without a price counts as zero; for example, prices 2.50,
							// none and 4.00 give min 0 and max 4.00.
							if (price == null)
								price = BigDecimal.ZERO;
							
							if (min == null || min.compareTo( price ) > 0)
								min = price;
							
							if (max == null || max.compareTo( price ) < 0)
								max = price;
						}
						
						// min and max are set because the list is non-empty. compareTo ignores
						// scale, so classes priced 3.5 and 3.50 count as equal and show one
						// formatted price.
						if (min.compareTo( max ) == 0)
							
							return MoneyUtil.getInstance().formatMoneyDefault(min);
												
						// Differing prices are formatted with the default money format and
						// inserted into the price_range message as its two values.
						return Messages.getString( "ProductEditor.price_range",
								MoneyUtil.getInstance().formatMoneyDefault(min),
								MoneyUtil.getInstance().formatMoneyDefault(max) );
					}
				});

		PRODUCT_ROW_DEFINITION = new RowDefinitionImpl(columnDefs,
				columnAppearances);
	}

	/**
	 * Each instance uses the shared PRODUCT_ROW_DEFINITION and gets a new ItemImageAdaptor for
	 * reading and writing row images.
	 */
	public ProductEditor(Composite parent, AmsterdamConfig config,
			RowLayoutProvider panelLayoutProvider, Composite scroller,
			boolean hideCollapseRowButton, boolean readOnly) {
		super(parent, config, null, new ItemImageAdaptor(),
				PRODUCT_ROW_DEFINITION, panelLayoutProvider, scroller,
				hideCollapseRowButton, readOnly);
	}
}
