/*
 * Pair of before and after layout hooks; NULL implements both as empty methods.
 */
package com.norlelix.ui;

public interface RowLayoutListener {
	void beforeLayout();
	void afterLayout();
	RowLayoutListener NULL = new RowLayoutListener() {
		@Override
		public void beforeLayout() {
		}
		
		@Override
		public void afterLayout() {
		}
	};
}
