/*
 * Contract for opening web links, including account and password-reminder pages, and for checking
 * whether a browser is available.
 */
package com.norlelix.ui.util;

public interface IWebBrowserSupport {
    void openLink(String link);

    void openAccountLink();

    void openRemindPasswordLink();

    boolean isAvailable(boolean showErrorReport);
}
