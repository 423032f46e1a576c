/*
 * Tests the login view in name order, each step building on the last. Before login, no Shop menu
 * item is enabled. A wrong password shows the refusal in the form's styled text and opens no
 * orders view. The right one opens the orders and products views, sets the current shop, enables
 * two Shop actions and points the web browser support at the account page. enter fills the first
 * two text fields of the first LoginUI in the workbench window and presses Enter on the second.
 */
package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.view;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlelix.ui.login.LoginUI;
import com.norlelix.ui.login.model.Messages;
import com.norlelix.ui.workbench.util.CurrentShop;
import com.norlelix.ui.workbench.util.WebBrowserSupport;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.IProductsView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login form of the login view, against the shop server: a wrong password is refused in the
 * status bubble, the right one replaces the login view by the orders and products views and
 * enables the Shop menu's actions, which cannot be run before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @Test
    public void test0ShopActionsWaitForTheLogin() {
        // An empty list prints as "[]".
        assertEquals("[]", shopActions().toString());
    }

    @Test
    public void test1WrongPasswordIsRefused() {
        LoginUI form = enter("demo", "wrong");
        // The refusal text comes from the login bundle.
        String refused = Messages.getString("UILoginImpl.error.InvalidLoginOrPassword");
        waitFor("the refusal", () -> ui(() -> find(form, StyledText.class).get(0).getText()).contains(refused));
        // After the refusal, no orders view has been opened.
        assertNull(view(IOrdersView.ID));
    }

    @Test
    public void test2LoginOpensTheWorkViews() {
        enter("demo", "demo");
        waitFor("the orders view", () -> view(IOrdersView.ID) != null);
        waitFor("the products view", () -> view(IProductsView.ID) != null);
        // The current shop is set by the login.
        assertEquals("Demo Shop", CurrentShop.getShop().getName());
        // Exactly two Shop items must become runnable.
        waitFor("the shop actions", () -> shopActions().size() == 2);
        // The URL must end with the account page for the "demo" login.
        assertTrue(WebBrowserSupport.getUrl().endsWith("/account?login=demo"));
    }

    /** The items of the Shop menu that can be run. */
    private static List<String> shopActions() {
        return ui(() -> {
            List<String> result = new ArrayList<String>();
            for (MenuItem top : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
                // The text is compared with its "&" mnemonic marker included.
                if (top.getText().equals("&Shop")) {
                    // Sending Show runs the menu's show listeners, as opening it would, so
                    // whatever state they set on the items is in place before it is read.
                    top.getMenu().notifyListeners(SWT.Show, new Event());
                    for (MenuItem item : top.getMenu().getItems()) {
                        // Items with empty text, such as separators, are left out.
                        if (item.isEnabled() && !item.getText().isEmpty()) {
                            result.add(item.getText());
                        }
                    }
                }
            }
            return result;
        });
    }

    /** Types login and password into the form and presses Enter. */
    static LoginUI enter(String login, String password) {
        return ui(() -> {
            LoginUI form = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), LoginUI.class).get(0);
            List<Text> fields = find(form, Text.class);
            // The first field is taken as the login and the second as the password, in widget
            // order.
            fields.get(0).setText(login);
            fields.get(1).setText(password);
            pressEnter(fields.get(1));
            return form;
        });
    }
}
