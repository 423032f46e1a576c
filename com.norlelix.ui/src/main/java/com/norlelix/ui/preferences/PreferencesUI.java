/*
 * Tabbed content of the preferences window, with one tab per root node of the preference manager,
 * each showing the node's page inside a margined panel. Saving runs in two passes. First every
 * page's performOk runs, and the first page that refuses is selected and saving stops. Only when
 * all pages accept is each page's preference store written to disk.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.atom.tab.TabbedDialogUI;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.util.LogUtil;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PreferencesUI extends TabbedDialogUI {
  private final static int WIDTH = 640;
  private final static int HEIGHT = 400;
  private final static int INNER_MARGIN_WIDTH = 16;
  private final static int INNER_MARGIN_HEIGHT = 16;

  private final PreferenceManager myPreferenceManager;

  public PreferencesUI(Composite parent, AmsterdamConfig config, PreferenceManager preferenceManager) {
    super(parent, config);

    myPreferenceManager = preferenceManager;

    for (IPreferenceNode node: myPreferenceManager.getRootSubNodes()) {
      // Creating the page here is what lets node.getPage() return it, both below and in doSave.
      node.createPage();
      createTab(node.getLabelText(), createPageContent(node.getPage()));
    }
  }

  private Control createPageContent(IPreferencePage page) {
    Composite result = new Composite(getContentPanel(), SWT.NONE);
    FillLayout fillLayout = new FillLayout();
    fillLayout.marginWidth = INNER_MARGIN_WIDTH;
    fillLayout.marginHeight = INNER_MARGIN_HEIGHT;
    result.setLayout(fillLayout);
    // The config is set before createControl, because the page's groups and labels read it while
    // they are built.
    if (page instanceof PreferencesPageBase) {
      ((PreferencesPageBase)page).setConfig(getConfig());
    }
    page.createControl(result);
    return result;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // Fixed preferred size of 640 by 400, whatever the hints.
    return new Point(WIDTH, HEIGHT);
  }

  @Override
  protected boolean doSave() {
    for (IPreferenceNode node: myPreferenceManager.getRootSubNodes()) {
      // A missing node or page is logged and skipped instead of stopping the save.
      if (node == null) {
        LogUtil.error("M1251 is reproduced (node == null), suspect other exceptions", new RuntimeException());
      } else if (node.getPage() == null) {
        LogUtil.error("M1251 is reproduced (node.getPage() == null), suspect other exceptions", new RuntimeException());
      } else if (!node.getPage().performOk()) {
        selectTab(node.getLabelText());
        return false;
      }
    }
    for (IPreferenceNode node: myPreferenceManager.getRootSubNodes()) {
      if (node == null || node.getPage() == null) {
        continue;
      }
      try {
        // Each page is taken to be a PreferencePage with a persistent store; a failed save is
        // logged and the remaining stores are still saved.
        IPreferenceStore store = ((PreferencePage)node.getPage()).getPreferenceStore();
        ((IPersistentPreferenceStore)store).save();
      } catch (IOException ex) {
        LogUtil.error("Error saving preferences page", ex);
      }
    }
    return true;
  }
}
