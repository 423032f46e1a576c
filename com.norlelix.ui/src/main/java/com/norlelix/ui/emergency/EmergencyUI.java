/*
 * Panel that shows whether the shop is in emergency mode and switches the mode after a password
 * check. setShop fills the warning label and the action button caption from the shop's emergency
 * flag. The action button opens a password dialog. On OK, invertEmergencyMode locks the panel,
 * flips the flag on the shop's creation object and sends it through ResourceService. Its callback
 * unlocks the panel, then either refreshes the labels or logs the error. The close button reports
 * finished(SWT.OK) to the listener.
 */
package com.norlelix.ui.emergency;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.ShopOperationListener;
import com.norlelix.resourcefw.creation.IShopCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.ManualDrawnSafeLabel;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.contribution.ContributedDialog;
import com.norlelix.ui.atom.contribution.ContributedUIMode;
import com.norlelix.ui.atom.contribution.InputUIContribution;
import com.norlelix.ui.atom.contribution.UIContribution;
import com.norlelix.ui.atom.contribution.UIContributionType;
import com.norlelix.ui.atom.dialog.DialogUI;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.util.Globals;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel containing UI for switching emergency mode
 */
public class EmergencyUI extends DialogUI implements AmsterdamColors.CommonConfig {

    private static final int MARGIN_WIDTH = 10;
    private static final int SPACING = 12;
    private static final int WARNING_LABEL_INDENT = 4;
    private static final int ACTION_BUTTON_WIDTH = 120;
    /**
     * A single static list is shared by every panel instance and filled once by the static block
     * below.
     */
    private static final ArrayList<UIContribution> PASSWORD_DIALOG_CONTRIBUTIONS = new ArrayList<UIContribution>();
    private static final String PASSWORD_FIELD = "password";

    static {
        PASSWORD_DIALOG_CONTRIBUTIONS.add(new InputUIContribution(UIContributionType.PASSWORD, PASSWORD_FIELD,
                Messages.getString("PasswordDialog.password_field"), true) {
            @Override
            public String validate(final String value) {
                // Returns null to accept the entry, otherwise the error message shown in the
                // dialog; the input must equal the String stored in Globals under "password".
                return ((String) Globals.getValue(PASSWORD_FIELD)).equals(value) ? null
                        : Messages.getString("PasswordDialog.invalid_password");
            }
        });
    }

    private Label myWarningLabel;
    private DefaultButton myActionButton;
    private IShop myShop;

    public EmergencyUI(final Composite parent, final AmsterdamConfig config) {
        super(parent, config);
        setBackground(getConfig().getColors().get("common.background"));
        // INHERIT_FORCE makes every child draw over the panel's background color.
        setBackgroundMode(SWT.INHERIT_FORCE);
        createLockedRectangle();
        createContent(this);
    }

    private void createContent(final Composite contentPanel) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = MARGIN_WIDTH;
        // The height margin also uses MARGIN_WIDTH, so the content has a 10 px margin on all four
        // sides.
        gridLayout.marginHeight = MARGIN_WIDTH;
        gridLayout.verticalSpacing = SPACING;
        contentPanel.setLayout(gridLayout);
        ManualDrawnSafeLabel topText = new ManualDrawnSafeLabel(contentPanel, true, true);
        topText.asControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        topText.setForeground(getTextColor());
        topText.setFont(getDefaultFont());
        topText.setText(Messages.getString("EmergencyUI.top_text"));
        myWarningLabel = new Label(contentPanel, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.verticalIndent = WARNING_LABEL_INDENT;
        myWarningLabel.setLayoutData(gridData);
        myWarningLabel.setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));
        myWarningLabel.setAlignment(SWT.CENTER);
        myActionButton = new DefaultButton(contentPanel, getConfig(), ACTION_BUTTON_WIDTH);
        myActionButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
        myActionButton.setButtonListener(new ButtonListener() {
            @Override
            public void buttonPressed() {
                ContributedDialog passwordDialog = new ContributedDialog(getShell(), getConfig(),
                        PASSWORD_DIALOG_CONTRIBUTIONS, null, ContributedUIMode.OK, false,
                        Messages.getString("PasswordDialog.title"));
                // Only OK toggles the mode; cancelling leaves the shop unchanged.
                if (passwordDialog.open() == Dialog.OK) {
                    invertEmergencyMode();
                }
            }
        });
        ManualDrawnSafeLabel bottomText = new ManualDrawnSafeLabel(contentPanel, true, true);
        bottomText.asControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        bottomText.setForeground(getTextColor());
        bottomText.setFont(getDefaultFont());
        bottomText.setText(Messages.getString("EmergencyUI.bottom_text"));
        DefaultButton closeButton = new DefaultButton(contentPanel, getConfig());
        closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        closeButton.setCaption(Messages.getString("EmergencyUI.button_close"));
        closeButton.setButtonListener(new ButtonListener() {

            @Override
            public void buttonPressed() {
                // SWT.OK is passed on, but the dialog's listener closes regardless of the value.
                finished(SWT.OK);
            }
        });
    }

    public void setShop(final IShop shop) {
        myShop = shop;
        // Needs a non-null shop; the widgets already exist because the constructor built them.
        updateActiveContent();
    }

    private void updateActiveContent() {
        // Reads the flag each time it is needed. For example, when emergency mode is on, the label
        // shows the enabled text in the error color and the button offers deactivation; when it is
        // off, the label shows the disabled text in the mark color and the button offers
        // activation.
        myWarningLabel.setText(Messages.getString((myShop.isEmergencyMode().booleanValue()) ? "EmergencyUI.warning_label_enabled"
                : "EmergencyUI.warning_label_disabled"));
        myWarningLabel.setForeground(getConfig().getColors().get(myShop.isEmergencyMode().booleanValue() ? "common.text.error" : "common.mark"));
        myActionButton.setCaption(Messages.getString((myShop.isEmergencyMode().booleanValue()) ? "EmergencyUI.button_deactivate"
                : "EmergencyUI.button_activate"));
    }

    private void invertEmergencyMode() {
        // The lock message is chosen from the state before the flip, so an active mode shows the
        // deactivate text.
        lock(Messages.getString((myShop.isEmergencyMode().booleanValue()) ? "EmergencyUI.lock_deactivate" : "EmergencyUI.lock_activate"));
        IShopCreation creation = (IShopCreation) myShop.getResourceCreation();
        // The negation unboxes the Boolean, and the creation object then carries the opposite of
        // the current mode.
        creation.setEmergencyMode(!myShop.isEmergencyMode());
        ResourceService.getInstance().update(creation, new ShopOperationListener() {

            @Override
            public void onUpdate(IShopCreation creation, IShop resource, OperationResult result) {
                // The panel is unlocked before the result is checked, so it becomes usable again
                // after both success and failure.
                unlock(true);
                if (!result.isSuccess()) {
                    // On failure the labels are not refreshed and keep showing the previous state.
                    LogUtil.error("Error setting emergency mode: " + result.getServerCallResult().getErrorMessage());
                } else {
                    // The refresh re-reads myShop's flag to set the label, its color and the
                    // button caption.
                    updateActiveContent();
                }
            }
        });
    }

    private Font getDefaultFont() {
        return getConfig().getFonts().get("amsterdam.fonts.smallText");
    }

    private Color getTextColor() {
        return getConfig().getColors().get("common.text");
    }

}
