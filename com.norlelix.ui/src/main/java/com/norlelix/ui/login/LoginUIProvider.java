/*
 * Makes the login screen's control under a parent, given the Amsterdam config and the model it
 * drives.
 */
package com.norlelix.ui.login;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.model.LoginModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface LoginUIProvider {

	Control createUI(Composite parent, AmsterdamConfig config, LoginModel model);
}
