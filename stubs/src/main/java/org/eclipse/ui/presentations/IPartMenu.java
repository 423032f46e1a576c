// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

import org.eclipse.swt.graphics.Point;

/**
 * The pane menu of a presentable part.
 */
public interface IPartMenu {
	void showMenu(Point location);
}
