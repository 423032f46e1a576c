/*
 * Login view contract: a fixed view ID, and init, which receives the UI provider and the model.
 */
package com.norlelix.ui.workbench.view;

import com.norlelix.ui.login.LoginUIProvider;
import com.norlelix.ui.login.model.LoginModel;

public interface ILoginView {

    String ID = "com.norlelix.ui.workbench.view.LoginView";

    void init(LoginUIProvider uiProvider, LoginModel model);
}
