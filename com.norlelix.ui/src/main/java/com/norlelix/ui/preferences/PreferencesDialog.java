/*
 * Application-modal window whose whole content is a PreferencesUI built from the given preference
 * manager. The UI is created along with the shell contents, and the window closes when the UI
 * reports that it is finished.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PreferencesDialog extends Window {
  private final AmsterdamConfig myConfig;
  private final PreferenceManager myPreferenceManager;
  private PreferencesUI myUI;

  public PreferencesDialog(Shell parent, AmsterdamConfig config, PreferenceManager preferenceManager) {
    super(parent);

    setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
    // open() returns at once instead of running its own event loop, so the caller must keep the
    // display loop running.
    setBlockOnOpen(false);
    setReturnCode(IDialogConstants.CANCEL_ID);

    myConfig = config;
    myPreferenceManager = preferenceManager;
  }

  @Override
  protected Control createContents(Composite parent) {
    getShell().setText(Messages.getString("Dialog.title"));
    parent.setLayout(new FillLayout());

    myUI = new PreferencesUI(parent, myConfig, myPreferenceManager);
    myUI.setListener(new DialogUIListener() {
      @Override
      public void finished(int code) {
        // The finish code is not used; any outcome simply closes the window.
        PreferencesDialog.this.close();
      }
    });

    return myUI;
  }
}
