/*
 * Default requestor settings, which are an immediate show, listeners on the control only, and a
 * no-op listener. The no-op listener means getListener never returns null before registration.
 */
package com.norlelix.ui.atom.tooltip;

public abstract class ToolTipRequestorBase implements ToolTipRequestor {
	protected static final int DEFAULT_DELAY_MSEC = 1000;
	private ToolTipRequestorListener myListener = ToolTipRequestorListener.NULL;
	@Override
	public boolean apply2hierarchy(){
		return false;
	}
	@Override
	public int getDelay() {
		return 0;
	}
	@Override
	public void setListener(ToolTipRequestorListener listener) {
		myListener = listener;
	}

	protected final ToolTipRequestorListener getListener() {
		return myListener;
	}

}
