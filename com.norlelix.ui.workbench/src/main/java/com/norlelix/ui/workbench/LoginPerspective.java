/*
 * Builds the login perspective: one standalone view, its title hidden, on a fixed page without an
 * editor area.
 */
package com.norlelix.ui.workbench;

import com.norlelix.ui.workbench.view.ILoginView;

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
        // Ratio 1.0 to the left of the hidden editor area gives the view the whole page.
        layout.addStandaloneView(ILoginView.ID, false, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
    }
}
