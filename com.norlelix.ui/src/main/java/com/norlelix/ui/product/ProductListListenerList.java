/*
 * Fans each ProductListListener callback out to the registered listeners, so one composite object
 * can be passed wherever a single listener is expected. Listeners are called in registration order
 * with the same argument, and none is ever removed. A listener added twice receives each event
 * twice.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.product.model.Item;

import java.util.ArrayList;

public class ProductListListenerList implements ProductListListener {

	/**
	 * Insertion order is dispatch order. Adding a listener while an event is being dispatched
	 * makes the running loop throw ConcurrentModificationException.
	 */
	private final ArrayList<ProductListListener> myListeners = new ArrayList<ProductListListener>();

	public void addListener(ProductListListener listener) {
		// Accepts null, but the next dispatch would then throw NullPointerException when reaching
		// that entry.
		myListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onColumnEditorSelected(ColumnDefinition selection) {
		// An exception from one listener stops the loop, so listeners registered after it miss the
		// event; every other method here dispatches the same way.
		for (ProductListListener listener : myListeners) {
			listener.onColumnEditorSelected(selection);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onCreateSubCategoryStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onCreateSubCategoryStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onCutCopyEnableStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onCutCopyEnableStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onDeleteAndEditSelectedEnableStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onDeleteAndEditSelectedEnableStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onEditStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onEditStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onMoveDownEnableStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onMoveDownEnableStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onMoveUpEnableStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onMoveUpEnableStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onPasteEnableStateChanged() {
		for (ProductListListener listener : myListeners) {
			listener.onPasteEnableStateChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onRedrawLockStateChanged(boolean locked) {
		for (ProductListListener listener : myListeners) {
			// The locked flag is passed unchanged to each listener.
			listener.onRedrawLockStateChanged(locked);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onRowEditorSelected(IRowEditor selection) {
		for (ProductListListener listener : myListeners) {
			listener.onRowEditorSelected(selection);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onItemSelected(Item selected) {
		for (ProductListListener listener : myListeners) {
			// The selection may be null; it is passed through as is, and each listener must handle
			// that case itself.
			listener.onItemSelected(selected);
		}
	}
}
