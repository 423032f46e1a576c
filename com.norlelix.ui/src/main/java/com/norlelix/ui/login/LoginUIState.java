package com.norlelix.ui.login;

/**
 * INPUT shows the login form, LOGIN the progress of a running login, LOGGED nothing.
 */
public enum LoginUIState {
	INPUT, LOGIN, LOGGED
}
