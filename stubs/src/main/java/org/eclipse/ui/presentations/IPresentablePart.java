// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;

/**
 * A view or editor as a stack presentation sees it.
 */
public interface IPresentablePart {
	void setBounds(Rectangle bounds);

	void setVisible(boolean isVisible);

	void setFocus();

	void addPropertyListener(IPropertyListener listener);

	void removePropertyListener(IPropertyListener listener);

	String getTitle();

	Image getTitleImage();

	boolean isCloseable();

	/** Returns the part's pane menu, or null if it has none. */
	IPartMenu getMenu();

	Control getControl();
}
