package com.norlelix.ui;

/**
 * Listens to scroll position changes on component
 */
public interface ScrollListener {
	void scrollPositionChanged(int position);

	/**
	 * Shared no-op instance; the position value is ignored.
	 */
	ScrollListener NULL = new ScrollListener() {
		@Override
		public void scrollPositionChanged(final int position) {
		}
	};
}
