package com.norlelix.ui.atom;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Estimator to use for tasks like text size calculation
 */
public class EstimatorGC {
	/**
	 * Must first be touched on the UI thread, since Display.getCurrent is null elsewhere.
	 */
	public static final GC ourGC = new GC(Display.getCurrent());
}
