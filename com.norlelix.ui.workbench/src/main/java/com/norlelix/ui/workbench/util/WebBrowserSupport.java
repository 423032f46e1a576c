/*
 * Opens web addresses in the workbench's external browser after normalizing them. It also builds
 * the account and password-reminder links from message templates filled with the corporate server
 * address. A single shared instance is exposed through getInstance.
 */
package com.norlelix.ui.workbench.util;

import com.norlelix.ui.util.EnvironmentUtil;
import com.norlelix.ui.util.IWebBrowserSupport;
import com.norlelix.ui.util.MessageDialog;
import com.norlelix.util.ApplicationSettings;
import com.norlelix.util.Globals;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class WebBrowserSupport implements IWebBrowserSupport {

    private static final String TEXT_NO_DEFAULT_BROWSER = "WebBrowserSupport.NoDefaultBrowser";

    private static final WebBrowserSupport ourInstance = new WebBrowserSupport();

    public static WebBrowserSupport getInstance() {
        return ourInstance;
    }

    private WebBrowserSupport() {
    }

    public void openLink(String address) {
        if (address.startsWith("file:")) {
            address = address.substring(5);
            while (address.startsWith("/")) {
                address = address.substring(1);
            }
            address = "file:///" + address;
        }

        if (!address.matches("\\w+://.+")) {
            address = "http://" + address;
        }
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
        try {
            IWebBrowser browser = browserSupport.getExternalBrowser();
            browser.openURL(new URL(urlEncodeForSpaces(address.toCharArray())));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (PartInitException e) {
            throw new RuntimeException(e);
        }
    }

    public void openAccountLink() {
        openLink(getUrl());
    }

    public static String getUrl() {
        // The login name comes from the global value store and is substituted, together with the
        // server address, into the account link template.
        String loginName = (String) Globals.getValue("Login");
        return Messages.getString("WebBrowserSupport.account_link", ApplicationSettings.getCorporateServerAddress(), loginName);
    }

    public void openRemindPasswordLink() {
        openLink(Messages.getString("WebBrowserSupport.remind_password_link", ApplicationSettings.getCorporateServerAddress()));
    }

    /**
     * This method encodes the space symbol only.
     */
    private static String urlEncodeForSpaces(char[] input){
        StringBuffer result = new StringBuffer(input.length);
        for (int i = 0; i < input.length; i++){
            if(input[i] == ' '){
                result.append("%20");
            } else {
                result.append(input[i]);
            }
        }
        return result.toString();
    }

    public boolean isAvailable(boolean showWarning) {
        boolean result = EnvironmentUtil.hasDefaultBrowser();
        // The warning dialog appears only when no default browser exists and the caller asked for
        // it; the result is returned either way.
        if (!result && showWarning) {
            MessageDialog.showWarningMessage(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString(TEXT_NO_DEFAULT_BROWSER)
            );
        }
        return result;
    }
}
