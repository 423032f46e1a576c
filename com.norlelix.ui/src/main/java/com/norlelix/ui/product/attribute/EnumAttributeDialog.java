/*
 * Dialog for enum attributes: the base dialog builds the window, and this subclass supplies an
 * EnumAttributeUI as its content and a localized title.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class EnumAttributeDialog extends ClassifiedAttributeDialogBase<EnumItem, EnumChoice> {

	/**
	 * All four arguments go to the base dialog unchanged.
	 */
	public EnumAttributeDialog(Shell parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		super(parent, config, readOnly, hasClasses);
	}

	/**
	 * Forwards hasClasses unchanged to the UI.
	 */
	@Override
	protected AttributeUI<EnumItem, EnumChoice, ClassedAttributeDeclarationContainer<EnumItem>, ?> createClassedUI(Composite parent, AmsterdamConfig config, boolean readOnly,
			boolean hasClasses) {
		return new EnumAttributeUI(parent, config, readOnly, hasClasses);
	}

	@Override
	protected String getTitle(String name) {
		// The attribute name is passed as the format argument of the title message.
		return Messages.getString("EnumAttributeDialog.title", name);
	}

}
