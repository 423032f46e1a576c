/*
 * Action that opens the account link in the web browser.
 */
package com.norlelix.ui.workbench.action;

import com.norlelix.ui.workbench.util.WebBrowserSupport;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 Opens the account page in the web browser
 */
public class GoToAccountAction extends Action {

  public static final String ID = "account";

  public GoToAccountAction(Shell shell) {
    setId(ID);
  }

  @Override
  public void run() {
    // The link is opened only when isAvailable(true) returns true.
    if (WebBrowserSupport.getInstance().isAvailable(true)) {
      WebBrowserSupport.getInstance().openAccountLink();
    }
  }
}
