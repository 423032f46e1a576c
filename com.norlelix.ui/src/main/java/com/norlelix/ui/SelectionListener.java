/*
 * Selection callbacks in two steps, beforeSelectionChanged and selectionChanged, each given the
 * new selection; NULL ignores both.
 */
package com.norlelix.ui;

public interface SelectionListener {
	SelectionListener NULL = new SelectionListener() {
		@Override public void beforeSelectionChanged(final Object newSelection) { }
		@Override public void selectionChanged(final Object newSelection) { }
	};
	
	void beforeSelectionChanged(Object newSelection);
	void selectionChanged(Object newSelection);
}
