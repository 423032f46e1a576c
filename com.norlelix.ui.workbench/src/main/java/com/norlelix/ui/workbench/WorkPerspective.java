/*
 * Builds the work perspective: the orders and products views as tabs of one folder, neither
 * closable, on a fixed page without an editor area, with the shop action set added.
 */
package com.norlelix.ui.workbench;

import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.IProductsView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The orders and products views, as tabs filling the window.
 */
public class WorkPerspective implements IPerspectiveFactory {

    public static final String ID = "com.norlelix.ui.workbench.WorkPerspective";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.setFixed(true);
        // Ratio 1.0 beside the hidden editor area gives the folder the whole page.
        IFolderLayout folder = layout.createFolder("work", IPageLayout.LEFT, 1.0f, layout.getEditorArea());
        folder.addView(IOrdersView.ID);
        folder.addView(IProductsView.ID);
        layout.getViewLayout(IOrdersView.ID).setCloseable(false);
        layout.getViewLayout(IProductsView.ID).setCloseable(false);
        layout.addActionSet("com.norlelix.ui.workbench.shopActionSet");
    }
}
