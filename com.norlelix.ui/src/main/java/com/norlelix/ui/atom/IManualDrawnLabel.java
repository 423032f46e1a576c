/*
 * Label contract for hand-drawn text; asControl exposes the widget for layout and parenting.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.widgets.Control;

public interface IManualDrawnLabel {

	public void setText(String text);

	public Control asControl();

	public void setAlignment(int alignment);

	public String getText();

}
