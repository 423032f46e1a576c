/*
 * Same as ToolTipRequestorAlways, but waits DEFAULT_DELAY_MSEC (1000 ms) after the mouse enters
 * before showing.
 */
package com.norlelix.ui.atom.tooltip;

import org.eclipse.swt.widgets.Control;

public class ToolTipRequestorDefaultDelayed extends ToolTipRequestorAlways {

	public ToolTipRequestorDefaultDelayed(Control control) {
		super(control);
	}

	@Override
	public int getDelay() {
		return DEFAULT_DELAY_MSEC;
	}
}
