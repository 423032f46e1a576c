package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.product.model.Item;

/**
 * Observer of product list events; mainly, this is about enabling /
 * disabling certain noticeable things. Use {@link #NULL} if you have no need for
 * observation or like to inherit no-ops.
 * 
 */
@SuppressWarnings("hiding")
public interface ProductListListener {
	
	/**
	 * Shared adapter object doing nothing.
	 */
	ProductListListener NULL = new ProductListAdapter();

	/**
	 * Apart from onRedrawLockStateChanged, the state-change events pass no value.
	 */
	void onDeleteAndEditSelectedEnableStateChanged();

    void onCutCopyEnableStateChanged();

	void onPasteEnableStateChanged();

	void onMoveUpEnableStateChanged();

	void onMoveDownEnableStateChanged();

	void onCreateSubCategoryStateChanged();

	void onRowEditorSelected(IRowEditor selection);

	void onEditStateChanged();

	/**
	 * locked carries the new redraw lock state.
	 */
	void onRedrawLockStateChanged(boolean locked);

	void onColumnEditorSelected(ColumnDefinition selection);

	void onItemSelected(Item selected);

}
