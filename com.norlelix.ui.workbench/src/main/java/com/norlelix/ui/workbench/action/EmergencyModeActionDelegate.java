/*
 * Menu action that opens an emergency dialog for the current shop.
 */
package com.norlelix.ui.workbench.action;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.emergency.EmergencyDialog;
import com.norlelix.ui.workbench.util.CurrentShop;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class EmergencyModeActionDelegate implements IWorkbenchWindowActionDelegate {
  public static final String ID = "com.norlelix.ui.workbench.action.EmergencyMode"; //$NON-NLS-1$

  /**
   * Built when the delegate is constructed, so the active workbench window's shell must exist
   * then; the same dialog is reused on every run.
   */
  private final EmergencyDialog myEmergencyDialog = new EmergencyDialog(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
      new AmsterdamConfig());

  public void run(IAction action) {
    // The shop is read again on each run, so the dialog shows the shop that is current at that
    // moment rather than at construction.
    myEmergencyDialog.setShop(CurrentShop.getShop());
    myEmergencyDialog.open();
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }

  public void dispose() {
  }

  public void init(IWorkbenchWindow window) {
  }
}
