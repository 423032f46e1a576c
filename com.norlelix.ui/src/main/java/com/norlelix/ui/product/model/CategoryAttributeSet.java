package com.norlelix.ui.product.model;

import java.util.List;

public class CategoryAttributeSet extends ItemAttributeSet {
	/**
	 * Used to create an attribute set for a new item.
	 * @param owner attribute set owner
	 */
	public CategoryAttributeSet(Category owner) {
		super(owner);
	}
	/**
	 * Used to copy an attribute set to a new item.
	 * @param owner attribute set owner
	 * @param source the attribute set to be copied
	 */
	private CategoryAttributeSet(Category owner, CategoryAttributeSet source) {
		super(owner, source);
	}
	/**
	 * Used to copy an attribute set to a new item.
	 * @param owner owner of the copy
	 */
	public CategoryAttributeSet copy(Category owner) {
		return new CategoryAttributeSet(owner, this);
	}
	/** Used to create an item from copying / moving operation.
	 * @param owner owner of the item which gets the values
	 * from attributeSetSaveData object
	 * @param attributeSetSaveData data that retains the information needed to create a category
	 */
	public CategoryAttributeSet(Category owner, ItemAttributeSetSaveData attributeSetSaveData) {
		super(owner, attributeSetSaveData);
	}

	@Override
	protected boolean hasClassedChild() {
		// True if any child or deeper descendant declares its own classes. The owner is always a
		// Category, since every constructor takes one.
		for (Item child : ((Category)getOwner()).getChildren()) {
			if (child.getAttributeSet().getOwnClassesAttributeDeclaration() != null ||
			    child.getAttributeSet().hasClassedChild())
				return true;
		}
		return false;
	}
	@Override
	protected void collectClassedChildren(List<Item> classedChildren) {
		// Collects the nearest classed item on each branch and does not descend below a classed
		// child.
		for (Item child : ((Category)getOwner()).getChildren()) {
			if (child.getAttributeSet().getOwnClassesAttributeDeclaration() != null)
				classedChildren.add(child);
			else
				child.getAttributeSet().collectClassedChildren(classedChildren);
		}
	}
}
