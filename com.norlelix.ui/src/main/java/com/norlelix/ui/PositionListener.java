/*
 * Receives a new position as an SWT Rectangle; NULL is a listener that ignores every call.
 */
package com.norlelix.ui;

import org.eclipse.swt.graphics.Rectangle;

public interface PositionListener {
	void positionChanged(Rectangle position);
	public static final PositionListener NULL = new PositionListener() {

		@Override
		public void positionChanged(final Rectangle position) {
		}
	};
}
