/*
 * Sets up the main window and moves it from login to work. After the window opens it installs the
 * exit performer and the tray, and gives the login view a model wrapping a UILogin on the resource
 * service. When that login succeeds, onLogin runs on the UI thread and sets the current shop,
 * currency and mode. It then shows the work perspective with the products and orders views, feeds
 * the tray, hands the service to a connection checker and enables login-only actions through the
 * action bar advisor this class keeps.
 */
package com.norlelix.ui.workbench;

import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.LoginUI;
import com.norlelix.ui.login.model.LoginModel;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.login.model.UILogin;
import com.norlelix.ui.login.model.UILoginCallback;
import com.norlelix.ui.login.model.UILoginImpl;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.ExitUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.ui.workbench.tray.AmsterdamTray;
import com.norlelix.ui.workbench.tray.ConnectionChecker;
import com.norlelix.ui.workbench.util.CurrentShop;
import com.norlelix.ui.workbench.util.WebBrowserSupport;
import com.norlelix.ui.workbench.view.IAmsterdamView;
import com.norlelix.ui.workbench.view.ILoginView;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.IProductsView;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the window on the login view and, after a login, puts the orders and products views in
 * its place and starts what serves them.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    private ApplicationActionBarAdvisor myActionBarAdvisor;

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // The workbench calls this while building the window, before a login can finish, so
        // onLogin finds the field set.
        return myActionBarAdvisor = new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowCoolBar(false);
        configurer.setShowPerspectiveBar(false);
        configurer.setShowStatusLine(true);
        configurer.setTitle("Order desk");
    }

    @Override
    public void postWindowOpen() {
        IWorkbenchWindow window = getWindowConfigurer().getWindow();
        // Exiting closes the workbench, which goes through the workbench advisor's preShutdown and
        // its confirmation.
        ExitUtil.setExitPerformer(() -> PlatformUI.getWorkbench().close());
        AmsterdamTray.createInstance(new AmsterdamConfig(), window.getShell());
        // The code expects this view on the active page of the login perspective the window opens
        // on.
        ILoginView loginView = (ILoginView) window.getActivePage().findView(ILoginView.ID);
        loginView.init((parent, config, model) -> new LoginUI(parent, config, model, WebBrowserSupport.getInstance()),
                new WorkbenchLoginModel(new UILoginImpl(ResourceService.getInstance())));
    }

    @Override
    public void dispose() {
        // Hides the tray only if one was created.
        if (AmsterdamTray.getInstance() != null) {
            AmsterdamTray.getInstance().hide();
        }
    }

    /**
     * Runs on the UI thread once a login has succeeded.
     */
    void onLogin(LoginResult result) throws WorkbenchException {
        // Shared state is set first, since the views shown below are built after it.
        CurrentShop.setShop(result.getShop());
        MoneyUtil.getInstance().setCurrency(result.getShop().getCurrency());
        // ProductsUI reads the read-only mode when its view is built
        ModeManager.getInstance().setInput(result);
        IWorkbenchWindow window = getWindowConfigurer().getWindow();
        // Switches this window to the work perspective; each view is shown, which builds it if
        // needed, then given the login result.
        IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(WorkPerspective.ID, window);
        ((IAmsterdamView) page.showView(IProductsView.ID)).setInput(result);
        ((IAmsterdamView) page.showView(IOrdersView.ID)).setInput(result);
        AmsterdamTray.getInstance().setInput(result.getShop(), result.getUnseenOrders());
        new ConnectionChecker().setResourceService(ResourceService.getInstance());
        // Enables the account action, which needs a logged-in shop.
        myActionBarAdvisor.onLogin();
    }

    /**
     * The login model of the login view: the user's UILogin, whose successful outcome also
     * switches the window to the work views.
     */
    private class WorkbenchLoginModel implements LoginModel {
        /**
         * Every getter and interrupt pass straight to this login; only login adds the switch to
         * the work views.
         */
        private final UILogin myLogin;

        WorkbenchLoginModel(UILogin login) {
            myLogin = login;
        }

        @Override
        public String getLogin() {
            return myLogin.getLogin();
        }

        @Override
        public String getPassword() {
            return myLogin.getPassword();
        }

        @Override
        public boolean getRemember() {
            return myLogin.getRemember();
        }

        @Override
        public void interrupt(UILoginCallback callback) {
            myLogin.interrupt(callback);
        }

        @Override
        public void login(String login, String password, boolean remember, final UILoginCallback callback) {
            // Taken now on the UI thread: Display.getCurrent gives null on other threads, and the
            // callback may run on one.
            final Display display = Display.getCurrent();
            myLogin.login(login, password, remember, new UILoginCallback() {
                @Override
                public void loginFinished(final LoginResult result, boolean error, String message) {
                    // The login view hears the outcome first; the switch to the work views is
                    // queued after it.
                    callback.loginFinished(result, error, message);
                    // Only a success with a result switches the window; errors leave the login
                    // view in place.
                    if (!error && result != null) {
                        // asyncExec runs onLogin later on the UI thread, whichever thread called
                        // back.
                        display.asyncExec(() -> {
                            try {
                                onLogin(result);
                            } catch (WorkbenchException e) {
                                // Runnable cannot throw the checked WorkbenchException, so it is
                                // wrapped in an unchecked one.
                                throw new IllegalStateException(e);
                            }
                        });
                    }
                }

                @Override
                public void loginProgressed(double share) {
                    // Progress goes straight through to the view's callback.
                    callback.loginProgressed(share);
                }
            });
        }
    }
}
