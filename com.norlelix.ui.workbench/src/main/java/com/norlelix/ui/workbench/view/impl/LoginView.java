/*
 * Workbench view that hosts the login UI built by a LoginUIProvider. createPartControl must run
 * before init, because init creates the UI inside the parent that createPartControl stores and
 * then lays it out.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.LoginUIProvider;
import com.norlelix.ui.login.model.LoginModel;
import com.norlelix.ui.workbench.presentation.IFullSizeRequestor;
import com.norlelix.ui.workbench.view.ILoginView;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class LoginView extends ViewPart implements ILoginView {

    private Composite myParent;
    private Control myUI;

    @Override
    public void createPartControl(final Composite parent) {
        myParent = parent;
        myParent.setLayout(new FillLayout());
        //Let the presentation use the full size screen
        myParent.getParent().setData(new IFullSizeRequestor() {});
    }

    @Override
    public void init(final LoginUIProvider uiProvider, final LoginModel model) {
        AmsterdamConfig config = new AmsterdamConfig();
        myUI = uiProvider.createUI(myParent, config, model);
        // Lays out the parent again so the newly created control is sized to fill it.
        myParent.layout();
    }

    @Override
    public void setFocus() {
        // Focus is skipped until init has created the UI.
        if (myUI != null) {
            myUI.setFocus();
        }
    }
}
