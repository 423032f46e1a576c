/*
 * Contract a control implements to get tooltips from ToolTipProvider, covering the text, the show
 * veto, the delay and the listener scope.
 */
package com.norlelix.ui.atom.tooltip;

import org.eclipse.swt.widgets.Control;

public interface ToolTipRequestor {
	Control asControl();
	boolean show();
	String getText();
	boolean apply2hierarchy();
	int getDelay();
	void setListener(ToolTipRequestorListener listener);
}
