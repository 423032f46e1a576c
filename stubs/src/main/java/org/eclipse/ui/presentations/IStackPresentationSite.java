// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

import org.eclipse.jface.action.IMenuManager;

/**
 * The workbench side of a stack presentation.
 */
public interface IStackPresentationSite {
	void close(IPresentablePart[] toClose);

	void selectPart(IPresentablePart toSelect);

	void addSystemActions(IMenuManager menuManager);
}
