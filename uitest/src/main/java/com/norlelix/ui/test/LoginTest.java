package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.view;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlelix.ui.login.LoginUI;
import com.norlelix.ui.login.model.Messages;
import com.norlelix.ui.workbench.util.CurrentShop;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.IProductsView;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login form of the login view, against the shop server: a wrong password is refused in the
 * status bubble, the right one replaces the login view by the orders and products views.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @Test
    public void test1WrongPasswordIsRefused() {
        LoginUI form = enter("demo", "wrong");
        String refused = Messages.getString("UILoginImpl.error.InvalidLoginOrPassword");
        waitFor("the refusal", () -> ui(() -> find(form, StyledText.class).get(0).getText()).contains(refused));
        assertNull(view(IOrdersView.ID));
    }

    @Test
    public void test2LoginOpensTheWorkViews() {
        enter("demo", "demo");
        waitFor("the orders view", () -> view(IOrdersView.ID) != null);
        waitFor("the products view", () -> view(IProductsView.ID) != null);
        assertEquals("Demo Shop", CurrentShop.getShop().getName());
    }

    /** Types login and password into the form and presses Enter. */
    static LoginUI enter(String login, String password) {
        return ui(() -> {
            LoginUI form = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), LoginUI.class).get(0);
            List<Text> fields = find(form, Text.class);
            fields.get(0).setText(login);
            fields.get(1).setText(password);
            pressEnter(fields.get(1));
            return form;
        });
    }
}
