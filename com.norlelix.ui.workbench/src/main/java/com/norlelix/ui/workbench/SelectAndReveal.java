/*
 * Looks up the view with the stored id on the active page of the active workbench window, and can
 * also activate that view and push a selection into its selection provider.
 */
package com.norlelix.ui.workbench;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectAndReveal {
  private final String myViewId;

  public SelectAndReveal(String viewId) {
    myViewId = viewId;
  }

  public void selectAndReveal(ISelection selection) {
    findView(selection, true);
  }

  public IViewPart getView() {
    return findView(null, false);
  }

  private IViewPart findView(ISelection selection, boolean doSetSelection) {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage activePage = window.getActivePage();
    IViewPart view = activePage.findView(myViewId);
    if (doSetSelection && view != null) {
      // getView() looks the view up a second time; the selection is set only when the view was
      // found, and a missing view is returned as null.
      activePage.activate(getView());
      view.getSite().getSelectionProvider().setSelection(selection);
    }

    return view;
  }
}
