package com.norlelix.ui.login.model;

/**
 * Login against the shop server. The remembered login, password and remember flag are kept
 * between sessions. The callback is called on the login thread.
 */
public interface UILogin {

	String getLogin();

	String getPassword();

	boolean getRemember();

	void login(String login, String password, boolean remember, UILoginCallback callback);

	void interrupt(UILoginCallback callback);
}
