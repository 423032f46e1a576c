/*
 * Views that accept a login result and supply keyboard and mouse-wheel listeners.
 */
package com.norlelix.ui.workbench.view;

import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.login.model.LoginResult;

public interface IAmsterdamView {

    void setInput(LoginResult result);

    InputListenersSupplier getInputListenersSupplier();
}
