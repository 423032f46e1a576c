/*
 * Top tab that holds a reference to a workbench part and copies that part's title and image onto
 * itself when refreshed.
 */
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.tab.TopTab;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IPresentablePart;

/**
 Top-aligned tab in Amsterdam UI.
 Associated with particular presentable part.
 */
public class AmsterdamTab extends TopTab {
  private IPresentablePart myPart;

  public AmsterdamTab(Composite parent, AmsterdamConfig config) {
    super(parent, config);
  }

  public IPresentablePart getPart() {
    return myPart;
  }

  public void setPart(IPresentablePart part) {
    myPart = part;
  }

  public void refreshFromPart() {
    // With no part attached, the tab shows a localized default name and no image.
    if (myPart == null) {
      setText(Messages.getString("AmsterdamTab.DefaultTabName")); //$NON-NLS-1$
      setImage(null);
    } else {
      // Title and image are copied, so later part changes show only after another refresh.
      setText(myPart.getTitle());
      setImage(myPart.getTitleImage());
    }
  }
}
