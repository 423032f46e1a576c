/*
 * Builds the popup shown while the connection is down: a caption strip with a bold title, then the
 * message between two blank spacer labels. Its parent shell and config come from the AmsterdamTray
 * singleton, so AmsterdamTray.createInstance must have run before one is constructed. Background
 * and text colors reuse the new-order popup keys, while the caption strip has its own
 * connection-down colors.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.ui.atom.ManualDrawnSafeLabel;
import com.norlelix.ui.config.AmsterdamColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ConnectionDownPopup extends TrayPopupBase implements
		AmsterdamColors.OrderConfig.NewOrder, AmsterdamColors.TrayConfig
{
	public ConnectionDownPopup()
	{
		super(AmsterdamTray.getInstance().getToolTipShell(), AmsterdamTray
				.getInstance().getConfig());
	}

	@Override
	protected Control createContents(Composite parent)
	{
		parent.setLayout(new FillLayout());
		Composite contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setBackground(getConfig().getColors().get(
				"order.new.popup.background"));
		// INHERIT_FORCE makes the labels and other children show the panel background instead of
		// their own default.
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		contentPanel
				.setForeground(getConfig().getColors().get("order.new.text"));
		contentPanel.setLayout(new GridLayout(1, true));

		Composite captionPanel = new Composite(contentPanel, SWT.NONE);
		// The caption grabs horizontal space only, so it stays a strip across the top while the
		// rows below share the extra height.
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		captionPanel.setLayoutData(gridData);
		captionPanel.setBackground(getConfig().getColors().get(
				"tray.connection-down-title.background"));
		captionPanel.setLayout(new GridLayout(1, true));
		captionPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Label captionLabel = new Label(captionPanel, SWT.NONE);
		captionLabel.setFont(getConfig().getFonts().getBold(
				"amsterdam.fonts.smallText"));
		captionLabel.setForeground(getConfig().getColors().get(
				"tray.connection-down-title.text"));
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
		captionLabel.setLayoutData(gridData);

		captionLabel.setText(Messages.getString("ConnectionDownPopup.Title"));

		// Single-space labels act as blank lines above and below the message.
		Label spacingLabel1 = new Label(contentPanel, SWT.NONE);
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
		spacingLabel1.setLayoutData(gridData);
		spacingLabel1.setText(" ");

		ManualDrawnSafeLabel textLabel = new ManualDrawnSafeLabel(contentPanel,
				true, true);
		// The message fills the row width and grabs extra height, so it gets most of the popup.
		textLabel.asControl().setLayoutData(
				new GridData(SWT.FILL, SWT.TOP, true, true));
		textLabel
				.setForeground(getConfig().getColors().get("order.new.text"));
		textLabel.setText(Messages.getString("ConnectionDownPopup.Text"));

		Label spacingLabel2 = new Label(contentPanel, SWT.NONE);
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
		spacingLabel2.setLayoutData(gridData);
		spacingLabel2.setText(" ");

		return contentPanel;
	}
}
