/*
 * Dialog for ingredient attributes that builds an IngredientsAttributeUI and hands it the
 * DescriptionUpdater given at construction.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.DescriptionUpdater;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class IngredientsAttributeDialog extends SetAttributeDialogBase {

	/**
	 * Kept only to pass to the UI, which writes the ingredient list through it.
	 */
	private final DescriptionUpdater myDescriptionUpdater;

	public IngredientsAttributeDialog(Shell parent, AmsterdamConfig config, boolean readOnly, DescriptionUpdater descriptionUpdater, boolean hasClasses) {
		super(parent, config, readOnly, hasClasses);
		myDescriptionUpdater = descriptionUpdater;
	}

	@Override
	protected AttributeUI<SetItem, SetItemChoice, ClassedAttributeDeclarationContainer<SetItem>, ?> createClassedUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		// hasClasses is passed on, and the UI may still turn it off through a preference.
		return new IngredientsAttributeUI(parent, config, readOnly, myDescriptionUpdater, hasClasses);
	}

	@Override
	protected String getTitle(String name) {
		// The title is fixed, and the attribute name is ignored.
		return Messages.getString("IngredientsAttributeDialog.title");
	}

}
