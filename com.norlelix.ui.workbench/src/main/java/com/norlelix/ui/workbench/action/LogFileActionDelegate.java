/*
 * Menu action that opens the application log file with the desktop's default handler.
 */
package com.norlelix.ui.workbench.action;

import com.norlelix.ui.util.MessageDialog;
import com.norlelix.util.LogUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action to open the application log file using the system's default application.
 */
public class LogFileActionDelegate implements IWorkbenchWindowActionDelegate {
	public static final String ID="com.norlelix.ui.workbench.action.LogFile"; //$NON-NLS-1$

	@Override
	public void dispose() {
		// Nothing to dispose		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		// Nothing to initialize		
	}

	@Override
	public void run(IAction action) {
		// When the AWT desktop API is unsupported, nothing happens and no message is shown.
		if( !Desktop.isDesktopSupported() ) {
			return;
		}
		
		try {
			// The file path comes from LogUtil on each run.
			final File logFile=new File(LogUtil.getFileName());
			// Only IOException is caught below; other exceptions from Desktop.open are not handled
			// here.
			Desktop.getDesktop().open(logFile);
		} catch (IOException e) {
			// On failure the user sees a localized error and the cause is logged.
			MessageDialog.showErrorMessage(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("LogFileActionDelegate.error_opening_logfile"));			 //$NON-NLS-1$
			LogUtil.error("Error opening log file", e); //$NON-NLS-1$
		}		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Nothing to do here		
	}
}
