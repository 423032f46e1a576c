/*
 * Callbacks for an add action, split by whether input was present; NULL ignores both.
 */
package com.norlelix.ui.atom;

public interface ItemAdderListener {
	
	public static final ItemAdderListener NULL = new ItemAdderListener() {
		@Override public void itemAdded() {}
		@Override public void emptyAdded() {}
	};
	
	public void itemAdded();
	public void emptyAdded();
}
