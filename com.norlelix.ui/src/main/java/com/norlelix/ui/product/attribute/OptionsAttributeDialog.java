/*
 * Dialog for option attributes that builds an OptionsAttributeUI and shows a fixed title.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class OptionsAttributeDialog extends SetAttributeDialogBase {

	public OptionsAttributeDialog(Shell parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		// All arguments go to SetAttributeDialogBase unchanged.
		super(parent, config, readOnly, hasClasses);
	}

	@Override
	protected AttributeUI<SetItem, SetItemChoice, ClassedAttributeDeclarationContainer<SetItem>, ?> createClassedUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		// The read-only and class flags pass through unchanged.
		return new OptionsAttributeUI(parent, config, readOnly, hasClasses);
	}

	@Override
	protected String getTitle(String name) {
		// The attribute name is ignored, and the title comes only from the message key.
		return Messages.getString("OptionsAttributeDialog.title");
	}

}
