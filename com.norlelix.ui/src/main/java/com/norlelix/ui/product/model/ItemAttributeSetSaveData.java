/*
 * Holds, in final fields, a declaration set and a needs-save flag, produced by createSaveData and
 * passed to moveAttributeSet when an Item moves.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;

public class ItemAttributeSetSaveData {
	private final ProductAttributeDeclarationSet myDeclarations;
	private final boolean myNeedSave;

	public ItemAttributeSetSaveData(ProductAttributeDeclarationSet declarations, boolean needSave) {
		myDeclarations = declarations;
		myNeedSave = needSave;
	}

	public ProductAttributeDeclarationSet getDeclarations() {
		return myDeclarations;
	}
	public boolean isNeedSave() {
		return myNeedSave;
	}
}
