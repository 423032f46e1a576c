/*
 * Callback for spin value changes, with a do-nothing NULL instance used when nothing listens.
 */
package com.norlelix.ui.calendar;

public interface SpinSelectionListener {
	SpinSelectionListener NULL = new SpinSelectionListener() {
		public void selectionChanged(String value, boolean toRight) {
		}
	};

	void selectionChanged(String value, boolean toRight);
}
