package com.norlelix.ui.workbench;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Shows only the login view, at full size.
 */
public class LoginPerspective implements IPerspectiveFactory {

    public static final String ID = "com.norlelix.ui.workbench.LoginPerspective";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.setFixed(true);
        layout.addStandaloneView("com.norlelix.ui.workbench.view.LoginView", false, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
    }
}
