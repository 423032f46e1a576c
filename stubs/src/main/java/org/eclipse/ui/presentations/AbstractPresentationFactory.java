// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the stack presentations and the status line manager of a workbench window.
 */
public abstract class AbstractPresentationFactory {
	public abstract StackPresentation createEditorPresentation(Composite parent, IStackPresentationSite site);

	public abstract StackPresentation createStandaloneViewPresentation(Composite parent, IStackPresentationSite site,
			boolean showTitle);

	public abstract StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site);

	public abstract IStatusLineManager createStatusLineManager();
}
