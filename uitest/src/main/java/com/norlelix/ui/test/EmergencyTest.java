/*
 * Runs the Shop menu's emergency mode flow against the shop server, in one test that depends on
 * the login done earlier in the suite. The first default button of the emergency view leads on to
 * a password control. A wrong password must bring the refusal label and leave shop.xml with
 * emergency mode off. The right password must switch it on in shop.xml. After the dialog closes,
 * the orders view's tool panel must show the emergency label.
 */
package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.click;
import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.page;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.readShopFile;
import static com.norlelix.ui.test.TestSupport.selectMenuItem;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static com.norlelix.ui.test.TestSupport.waitForControl;
import static org.junit.Assert.assertTrue;

import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.contribution.ContributedUI;
import com.norlelix.ui.emergency.EmergencyUI;
import com.norlelix.ui.emergency.Messages;
import com.norlelix.ui.order.ToolPanel;
import com.norlelix.ui.workbench.view.IOrdersView;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Shop > Emergency mode: the login password is asked, a wrong one is refused, the right one turns
 * the shop's emergency mode on at the server and the orders tool panel shows it.
 */
public class EmergencyTest {

    @Test
    public void passwordTogglesEmergencyMode() throws Exception {
        selectMenuItem("Shop", "Emergency mode");
        EmergencyUI emergency = waitForControl(EmergencyUI.class);
        click(ui(() -> find(emergency, DefaultButton.class).get(0)));
        ContributedUI password = waitForControl(ContributedUI.class);
        // The refusal text comes from the emergency bundle, so the check follows whatever that
        // bundle holds.
        String refused = Messages.getString("PasswordDialog.invalid_password");
        ui(() -> {
            Text field = find(password, Text.class).get(0);
            field.setText("wrong");
            pressEnter(field);
            return null;
        });
        // This passes once any Label inside the password control shows exactly the refusal text.
        waitFor("the refusal", () -> ui(() -> find(password, Label.class).stream().anyMatch(l -> refused.equals(l.getText()))));
        // This is read right after the refusal shows, so a refused password must not have changed
        // the server's shop file.
        assertTrue(readShopFile("shop.xml").contains("<emergency_mode>false<"));
        ui(() -> {
            Text field = find(password, Text.class).get(0);
            field.setText("demo");
            pressEnter(field);
            return null;
        });
        waitFor("emergency mode on the server", () -> {
            // A failed read counts as "not yet", so the wait keeps polling instead of failing.
            try {
                return readShopFile("shop.xml").contains("<emergency_mode>true<");
            } catch (Exception e) {
                return false;
            }
        });
        // The emergency shell is closed before the orders view is shown, and the lambda returns
        // the view.
        ui(() -> {
            emergency.getShell().close();
            return page().showView(IOrdersView.ID);
        });
        // This bundle is the order package's, not the imported emergency Messages, hence the full
        // name.
        String label = com.norlelix.ui.order.Messages.getString("ToolPanel.emergency_label");
        // The label must also be visible, so a label that exists but is hidden does not pass.
        waitFor("the emergency label of the orders", () -> ui(() -> find(find(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), ToolPanel.class).get(0), Label.class).stream()
                .anyMatch(l -> label.equals(l.getText()) && l.isVisible())));
    }
}
