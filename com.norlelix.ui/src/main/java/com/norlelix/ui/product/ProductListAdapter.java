/*
 * Implements every ProductListListener callback as an empty method, so a subclass overrides only
 * the events it needs and any other event is silently dropped; ProductListListener.NULL holds one
 * shared instance of this class.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.product.model.Item;

/**
 * Convenience implementation simply ignoring all events.
 * 
 */
public class ProductListAdapter implements ProductListListener {

	public void onDeleteAndEditSelectedEnableStateChanged() {
	}

	public void onPasteEnableStateChanged() {
	}

	public void onMoveDownEnableStateChanged() {
	}

	public void onMoveUpEnableStateChanged() {
	}

	public void onCreateSubCategoryStateChanged() {
	}

	public void onRowEditorSelected(IRowEditor selection) {
	}

	public void onColumnEditorSelected(ColumnDefinition selection) {
	}

	public void onItemSelected(Item selected) {
	}

	public void onCutCopyEnableStateChanged() {
	}

	/**
	 * The redraw lock event is the only one here that carries a value, the new lock state, and it
	 * is ignored too.
	 */
	public void onRedrawLockStateChanged(boolean locked) {
	}

	public void onEditStateChanged() {
	}

}
