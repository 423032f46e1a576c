/*
 * Top-level dialog that edits an ItemAttributeSet, with a ProductAttributesUI table as its
 * content.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.atom.dialog.DialogWindow;
import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ItemAttributeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ProductAttributesDialog extends DialogWindow<ItemAttributeSet> {

	public ProductAttributesDialog(Shell parent, AmsterdamConfig config, boolean readOnly) {
		// The base DialogWindow receives all arguments.
		super(parent, config, readOnly);
	}

	@Override
	protected TableUI<?, ?, ItemAttributeSet> createUI(Composite parent, AmsterdamConfig config, boolean readOnly) {
		// The read-only flag passes to the table UI unchanged.
		return new ProductAttributesUI(parent, config, readOnly);
	}

	@Override
	protected String getTitle(ItemAttributeSet value) {
		// The title is fixed, and the edited attribute set is not used.
		return Messages.getString("ProductAttributesDialog.title");
	}

}
