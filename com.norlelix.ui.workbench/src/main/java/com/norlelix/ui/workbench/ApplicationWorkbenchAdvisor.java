/*
 * Configures the workbench: each window gets an ApplicationWorkbenchWindowAdvisor, the first
 * window opens on the login perspective, and shutdown asks ExitConfirmer first.
 */
package com.norlelix.ui.workbench;

import com.norlelix.ui.util.ExitConfirmer;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return LoginPerspective.ID;
    }

    /**
     * Unsaved products are offered for saving; a deferred exit closes the workbench after the save.
     */
    @Override
    public boolean preShutdown() {
        // A false result keeps the workbench running; the callback closes it later, once a
        // deferred save is done.
        return ExitConfirmer.getInstance().confirm(() -> PlatformUI.getWorkbench().close());
    }
}
