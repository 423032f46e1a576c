/*
 * Tabs pane that maps workbench parts to AmsterdamTab instances. Tabs are found by a linear scan
 * that compares parts by identity.
 */
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.atom.Tab;
import com.norlelix.ui.atom.TabsPane;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IPresentablePart;

/**
 Amsterdam tab pane with ability to deal with workbench parts. 
 */
public class AmsterdamTabsPane extends TabsPane {
  private final AmsterdamConfig myConfig;

  public AmsterdamTabsPane(Composite parent, AmsterdamConfig config) {
    super(parent, false, config);
    myConfig = config;
  }

  public void selectTabForPart(IPresentablePart part) {
    AmsterdamTab tab = findTabForPart(part);
    // An unknown part leaves the current selection unchanged.
    if (tab == null) {
      return;
    }

    selectTab(tab);
  }

  public AmsterdamTab findTabForPart(IPresentablePart part) {
    for (Tab tab : getTabs()) {
      // Tabs of other types are skipped; if no tab matches, the result is null.
      if (tab instanceof AmsterdamTab) {
        // Identity comparison, so a null part matches a tab whose part is also null.
        if (part == ((AmsterdamTab) tab).getPart()) {
          return (AmsterdamTab) tab;
        }
      }
    }

    return null;
  }

  public AmsterdamTab createTabForPart(IPresentablePart part) {
    // The close button follows isCloseable; the part is set before the refresh so the tab's text
    // comes from the part.
    AmsterdamTab tab = new AmsterdamTab(this, myConfig);
    tab.setHasCloseButton(part.isCloseable());
    addTab(tab);
    tab.setPart(part);
    refreshTab(tab);
    return tab;
  }

  public void refreshTab(AmsterdamTab tab) {
    tab.refreshFromPart();
    // The pane is laid out again, since new text or a new image can change the tab's size.
    layout();
  }
}
