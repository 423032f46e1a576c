/*
 * Builds the status-line control by handing the given status line manager, a new AmsterdamConfig,
 * an ActiveViewInputListenersSupplier and the shared WebBrowserSupport to the StatusSupport
 * singleton.
 */
package com.norlelix.ui.workbench.status;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.status.StatusSupport;
import com.norlelix.ui.workbench.util.ActiveViewInputListenersSupplier;
import com.norlelix.ui.workbench.util.WebBrowserSupport;

import org.eclipse.jface.action.IStatusLineManager;

public class StatusSupportAdapter
{
    public static void createStatusControl(IStatusLineManager statusLineManagerRef)
    {
        StatusSupport.getInstance().create(statusLineManagerRef,
                new AmsterdamConfig(), new ActiveViewInputListenersSupplier(),
                WebBrowserSupport.getInstance());
    }
}
