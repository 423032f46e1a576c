/*
 * A table editor for per-class codes of a product attribute set. setInput copies each class's ID,
 * name and code into ClassCodeChoice objects and wraps them in a table input whose save writes the
 * codes back as a map keyed by class ID. Each row shows the class name as plain text and the code
 * in an editor column, and edits go straight into the row's choice. The hooks for adding, naming
 * and validating choices return null, empty or nothing, because rows come only from setInput.
 */
package com.norlelix.ui.product.code;

import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.atom.dialog.TableUIArrayInput;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.TableRowBase;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductNamedClass;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ClassifiedCodesUI extends TableUI<ClassCodeChoice, Object, ProductAttributeSet> {

	private ProductAttributeSet myInput;

	public ClassifiedCodesUI(Composite parent, AmsterdamConfig config, boolean readOnly) {
		super(parent, config, readOnly, false, null, false);
	}

	@Override
	protected boolean useNavPanelTable() {
		return true;
	}

	@Override
	protected ClassCodeChoice[] createEmptyChoiceArray() {
		return null;
	}

	@Override
	protected String getChoiceName(ClassCodeChoice choice) {
		return null;
	}

	@Override
	protected void newChoice(String choiceName) {
	}

	@Override
	protected TableColumnDesignImpl[] createTableColumnDesigns() {
		return new TableColumnDesignImpl[] {
			new TableColumnDesignImpl(TableColumnType.TEXT, SWT.LEFT,
					Messages.getString("ClassifiedCodesUI.column_size"), 0.5f, null),
			new TableColumnDesignImpl(TableColumnType.TEXT_EDITOR, SWT.LEFT,
					Messages.getString("ClassifiedCodesUI.column_code"),
					0.5f, null,
					Messages.getString("ClassifiedCodesUI.code_undefined")
			)
		};
	}

	@Override
	public void setInput(ProductAttributeSet input) {
		this.myInput = input;
		ArrayList<ClassCodeChoice> choices = new ArrayList<>();
		// Rows follow the order of the attribute set's class list.
		for (ProductNamedClass namedClass : myInput.getClassList()) {
			choices.add(new ClassCodeChoice(namedClass.getClassID(), namedClass.getClassName(), namedClass.getCode()));
		}
		
		setTableInput(new TableUIArrayInput<ClassCodeChoice>(choices) {

			@Override
			public void save() {
				// If two choices share a class ID, the later one's code overwrites the earlier one
				// in this map.
				HashMap<ClassID, String> mapValue = new HashMap<>();
				for(ClassCodeChoice choice: getChoices()){
					mapValue.put(choice.getClassID(), choice.getCode());
				}
				myInput.setProductClassCodes(mapValue);
			}

			@Override
			public String getTitle() {
				return Messages.getString("ClassifiedCodesUI.title_label");
			}
		});
	}

	@Override
	protected String validateChoices() {
		return null;
	}

	@Override
	protected Collection<TableRow> createRows() {
		return new Choice2SingleRowMapper() {

			@Override
			protected TableRow choice2row(final ClassCodeChoice choice) {
				return new TableRowBase(new Object[] {choice.getClassName(), choice.getCode()}, false){

					@Override
					public void setColumnValue(int columnIndex, Object value, Runnable[] afterSet) {
						// The base class records the value in the row first, and the switch then
						// mirrors it into the choice so save() sees it. Only column 1, the code
						// editor, is expected to change, so any other index is logged.
						super.setColumnValue(columnIndex, value, afterSet);
						switch (columnIndex) {
						case 1:
							choice.setCode((String) value);
							break;
						default:
							LogUtil.error("Unexpected column index: " + columnIndex);
							break;
						}
					}

					@Override
					public boolean isColumnEnabled(int columnIndex) {
						// The code column is disabled while the product tab is read-only, in
						// addition to whatever the base class disables.
						return super.isColumnEnabled(columnIndex) &&
								(columnIndex != 1 || !ModeManager.getInstance()
										.isProductTabReadOnly());
					};
				};
			}
		}.createRows();
	}

	@Override
	protected String getAdderLabelCaption() {
		return "";
	}

	@Override
	protected String getChoiceNameEmptyWarning() {
		return null;
	}

	@Override
	protected String getChoiceNameNotUniqueWarning() {
		return null;
	}

}
