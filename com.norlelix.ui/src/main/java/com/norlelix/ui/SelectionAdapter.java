/*
 * Empty implementation of both SelectionListener methods; subclasses override only what they need.
 */
package com.norlelix.ui;

public class SelectionAdapter implements SelectionListener {
	@Override
	public void beforeSelectionChanged(Object newSelection) {
	}

	@Override
	public void selectionChanged(Object newSelection) {
	}

}
