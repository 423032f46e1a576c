package com.norlelix.ui.product;

import com.norlelix.ui.atom.PerformCheck;

/**
 * Implemented by the owner of the unique item editors.
 */
public interface ItemUniqueEditorOwner {

	/**
	 * Each edit method asks the owner to open the editor its name refers to.
	 */
	void editAttributes();

	void editOptions();

	void editIngredients();

	void editToppings();

	void editClasses();

	void editCodes();

	void chooseItemEditor();

	boolean isItemUniqueEditorVisible();
	
	public void editOutOfStock( PerformCheck performCheck );

}
