package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for controls with possibility to shorten their labels and show tooltip with original (not shortened) text in
 * it.
 */
public interface ShortableTextControl
{
	/**
	 * Changes text in both shortened and original display field on the panel.
	 * 
	 * @param shortenedLabel
	 *            Button title or label text etc. Text to be seen by directly.
	 * @param tooltip
	 *            Additional information about the text to display by on-request interface element.
	 */
	void setText(String shortenedLabel, String tooltip);
	
	/**
	 * Composite to place in a layout.
	 */
	Composite getOuterControl();

	/**
	 * Control that actually shows the text.
	 */
	Control getInnerControl();
}
