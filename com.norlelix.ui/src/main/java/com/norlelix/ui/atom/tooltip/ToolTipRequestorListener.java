/*
 * Callback a requestor fires when its text changes; NULL ignores every call.
 */
package com.norlelix.ui.atom.tooltip;

public interface ToolTipRequestorListener {
	static final ToolTipRequestorListener NULL = new ToolTipRequestorListener(){
		public void resetText(){}
	};
	
	void resetText();
}
