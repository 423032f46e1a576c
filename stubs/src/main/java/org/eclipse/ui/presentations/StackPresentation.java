// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a stack of parts; the site it was made for receives its requests (close, select).
 */
public abstract class StackPresentation {
	private final IStackPresentationSite site;

	protected StackPresentation(IStackPresentationSite stackSite) {
		site = stackSite;
	}

	protected IStackPresentationSite getSite() {
		return site;
	}

	public abstract void dispose();

	public abstract void setBounds(Rectangle bounds);

	public abstract Point computeMinimumSize();

	public abstract void setVisible(boolean isVisible);

	public abstract void selectPart(IPresentablePart toSelect);

	public abstract Control getControl();

	public abstract void addPart(IPresentablePart newPart, Object cookie);

	public abstract void removePart(IPresentablePart oldPart);

	public abstract Control[] getTabList(IPresentablePart part);

	/** Returns where a part dragged over location would be dropped, or null for nowhere. */
	public abstract StackDropResult dragOver(Control currentControl, Point location);

	public abstract void setActive(int newState);

	public abstract void setState(int state);

	public abstract void showPaneMenu();

	public abstract void showSystemMenu();
}
