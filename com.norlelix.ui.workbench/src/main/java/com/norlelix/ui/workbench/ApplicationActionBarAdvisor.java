/*
 * Builds the window's actions, menus and status line. The workbench calls makeActions before
 * fillMenuBar, so the fields are set when the menus are filled. File gets Preferences and Exit,
 * Shop gets the account action, and Help gets the about dialog. onLogin, called by the window
 * advisor after a login, enables the account action, which starts disabled.
 */
package com.norlelix.ui.workbench;

import com.norlelix.ui.about.AboutDialog;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.preferences.PreferencesDialog;
import com.norlelix.ui.workbench.action.GoToAccountAction;
import com.norlelix.ui.workbench.status.StatusSupportAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menus (the action sets of plugin.xml join them at "additions") and the status line.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IWorkbenchAction myExitAction;
    private Action myPreferencesAction;
    private Action myAccountAction;
    /**
     * Set once in makeActions and used by fillMenuBar and onLogin.
     */
    private Action myAboutAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    @Override
    protected void makeActions(final IWorkbenchWindow window) {
        myExitAction = ActionFactory.QUIT.create(window);
        // Registering lets the workbench bind the action's key and dispose it with the window.
        register(myExitAction);
        myPreferencesAction = new Action("&Preferences...") {
            @Override
            public void run() {
                // Opens a new preferences dialog on the workbench's preference pages each time the
                // action runs.
                new PreferencesDialog(window.getShell(), new AmsterdamConfig(),
                        PlatformUI.getWorkbench().getPreferenceManager()).open();
            }
        };
        myAccountAction = new GoToAccountAction(window.getShell());
        myAccountAction.setText("Go to &account");
        // the account link carries the login and password of a login
        myAccountAction.setEnabled(false);
        myAboutAction = new Action("&About") {
            @Override
            public void run() {
                new AboutDialog(window.getShell(), new AmsterdamConfig()).open();
            }
        };
    }

    /** Enables the actions that need a logged-in shop. */
    void onLogin() {
        // Needs makeActions to have run first, as it sets this field.
        myAccountAction.setEnabled(true);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
        fileMenu.add(myPreferencesAction);
        // Actions contributed at additions land between Preferences and the separator above Exit.
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        fileMenu.add(new Separator());
        fileMenu.add(myExitAction);
        // The id "shop" is how contributions find this menu.
        MenuManager shopMenu = new MenuManager("&Shop", "shop");
        shopMenu.add(myAccountAction);
        shopMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
        helpMenu.add(myAboutAction);
        menuBar.add(fileMenu);
        menuBar.add(shopMenu);
        // Menus appear in the order added: File, Shop, Help.
        menuBar.add(helpMenu);
    }

    @Override
    protected void fillStatusLine(IStatusLineManager statusLine) {
        StatusSupportAdapter.createStatusControl(statusLine);
    }
}
