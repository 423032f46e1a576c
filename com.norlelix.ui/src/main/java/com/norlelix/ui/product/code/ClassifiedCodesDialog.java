/*
 * A dialog for editing the codes of a product attribute set's classes. It supplies
 * ClassifiedCodesUI as its table and uses a fixed localized title that ignores the input.
 */
package com.norlelix.ui.product.code;

import com.norlelix.ui.atom.dialog.DialogWindow;
import com.norlelix.ui.atom.dialog.TableUI;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ProductAttributeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ClassifiedCodesDialog extends DialogWindow<ProductAttributeSet> {

	public ClassifiedCodesDialog(Shell parent, AmsterdamConfig config, boolean readOnly) {
		super(parent, config, readOnly);
	}

	@Override
	protected TableUI<?,?,ProductAttributeSet> createUI(Composite parent, AmsterdamConfig config, boolean readOnly) {
		return new ClassifiedCodesUI(parent, config, readOnly);
	}

	@Override
	protected String getTitle(ProductAttributeSet input) {
		return Messages.getString("ClassifiedCodesDialog.title");
	}

}
