package com.norlelix.ui.login.model;

/**
 * The login the login screen drives.
 */
public interface LoginModel extends UILogin {
}
