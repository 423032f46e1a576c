/*
 * Set-attribute editor for options that adds an Included check column. An option marked as
 * included is a default option. Checking it clears its price and code and locks those columns, and
 * unchecking it unlocks them.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OptionsAttributeUI extends SetAttributeUI {

	/**
	 * Extra width for the Included column, added to the base width.
	 */
	private static final int WIDTH_EXTENT = 80;

	public OptionsAttributeUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		super(parent, config, readOnly, hasClasses);
	}

	@Override
	protected int getWidth() {
		return super.getWidth() + WIDTH_EXTENT;
	}

	@Override
	protected void createCustomColumns(ArrayList<ClassifiedColumnDefinition<SetItemChoice>> columnDefinitions) {
		columnDefinitions.add(new IncludedColumnDefinition());
	}

	@Override
	protected boolean isColumnCustomEnabled(ClassifiedColumnDefinition<SetItemChoice> columnDefinition, SetItemChoice choice) {
		// Example: for a default option in an editable dialog, the price and code cells get false,
		// and any other column stays true here.
		if (columnDefinition instanceof ClassifiedAttributeUIBase.PriceColumnDefinitionBase || columnDefinition instanceof ClassifiedAttributeUIBase.CodeColumnDefinitionBase) {
			// price and code are editable only for options not included by default
			return !choice.isDefault() && !isReadOnly();
		} else {
			return true;
		}
	}

	@Override
	protected String getAdderLabelCaption() {
		return Messages.getString("OptionsAttributeUI.item_adder_label");
	}

	@Override
	protected String getChoiceNameEmptyWarning() {
		return Messages.getString("OptionsAttributeUI.name_empty");
	}

	@Override
	protected String getChoiceNameNotUniqueWarning() {
		return Messages.getString("OptionsAttributeUI.name_not_unique");
	}

	@Override
	protected String getTitle(String name) {
		return Messages.getString("OptionsAttributeUI.title_label");
	}

	@Override
	protected String getValueItemColumnName() {
		return Messages.getString("Columns.option_item");
	}

	private class IncludedColumnDefinition extends TableColumnDesignImpl implements ClassifiedColumnDefinition<SetItemChoice> {

		public IncludedColumnDefinition() {
			super(//
					TableColumnType.CHECK, //
					SWT.CENTER, //
					Messages.getString("Columns.included"), //
					0.20f, //
					null//
			);
		}

		@Override
		public Object getValue(ClassifiedRowDefinition<SetItemChoice> row) {
			// Only name rows carry the flag, and class rows get null.
			return row.isNameRow() ? row.getChoice().isDefault() : null;
		}

		@Override
		public void setValue(ClassifiedRowDefinition<SetItemChoice> row, Object value, Runnable[] afterSet) {
			// Class rows are ignored, matching getValue.
			if (!row.isNameRow()) {
				return;
			}

			// The value must be a non-null Boolean, since it is unboxed below.
			row.getChoice().setDefault((Boolean) value);

			if ((Boolean) value) {
				// Including an option drops its price and code text, so a default option never
				// keeps old values.
				getBehaviorExtension().resetArticleText(row.getChoice());
			}

			// Redraws the choice's rows so the price and code cells pick up the new enabled state
			// and the cleared text.
			updateChoiceRows(row.getChoice());
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<SetItemChoice> rowDefinition) {
			return !isReadOnly();
		}

	}

}
