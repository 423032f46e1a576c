/*
 * Shows the current period as an image button beside a link-style text button, and either button
 * opens a borderless popup shell holding a DateSelectorPopup just under the image button. The
 * period and its type string start as the current day and "selection.day". When the popup shell
 * closes, for any reason, its selection is written back through setPeriod. setPeriod notifies the
 * listener only when the period itself changed, then refreshes the image and text from
 * PeriodLabelProvider.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.PeriodSelectionListener;
import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.atom.PeriodImpl;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.button.SingleImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DateSelector
	extends Composite
	implements AmsterdamColors.CommonConfig
{
	private final static int VERTICAL_DIALOG_GAP = 5;
	private final static int HORIZONTAL_DIALOG_GAP = 5;

	private final AmsterdamConfig myConfig;
	private SingleImageDrawnButton myDateImageButton;
	private LinkButton myDateTextButton;
	/**
	 * Until a listener is set, notifications go to PeriodSelectionListener.NULL, so setPeriod can
	 * call it without a null check.
	 */
	private PeriodSelectionListener myPeriodSelectionListener = PeriodSelectionListener.NULL;
	private IPeriod myPeriod;
	private String myPeriodType;
	private final PeriodLabelProvider myPeriodLabelProvider;

	public DateSelector(Composite parent, AmsterdamConfig config)
	{
		super(parent, SWT.NONE);
		myConfig = config;

		myPeriodLabelProvider = new PeriodLabelProvider(config);

		setBackgroundMode(SWT.INHERIT_DEFAULT);
		// createContents must run before updateLabel, because updateLabel writes into the two
		// buttons it creates.
		createContents();
		myPeriodType = "selection.day";
		myPeriod = PeriodImpl.createCurrentDay();
		updateLabel();
	}

	public IPeriod getPeriod()
	{
		return myPeriod;
	}

	public String getPeriodType()
	{
		return myPeriodType;
	}

	public void setPeriodSelectionListener(PeriodSelectionListener periodSelectionListener)
	{
		myPeriodSelectionListener = periodSelectionListener;
	}

	public void setPeriod(IPeriod period, String type)
	{
		// Both arguments must be non-null, since equals is called on each of them.
		boolean periodTheSame = period.equals(myPeriod);
		boolean typeTheSame = type.equals(myPeriodType);

		// Re-applying the same period and type does nothing, so closing the popup without a change
		// neither notifies the listener nor relayouts.
		if (periodTheSame && typeTheSame)
			return;

		myPeriod = new PeriodImpl(period);
		myPeriodType = type;

		// A change of type alone only refreshes the label; the listener hears only of period
		// changes, always with byUser false.
		if (!periodTheSame)
			myPeriodSelectionListener.selectionChanged(myPeriod, myPeriodType, false);
		updateLabel();
	}

	private void createContents()
	{
		setBackground(getBackgroundColor());

		// Two columns, with the image button first and the text button second, spaced by the
		// config's common spacing.
		GridLayout gridLayout = new GridLayout(2, false);
		final int commonSpacing = myConfig.getCommonSpacing();
		gridLayout.horizontalSpacing = commonSpacing;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		myDateImageButton = new SingleImageDrawnButton(this, SWT.PUSH);
		myDateImageButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		myDateTextButton = new LinkButton(this, myConfig);
		myDateTextButton.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));
		myDateTextButton.setFont(myConfig.getFonts().getBold("amsterdam.fonts.smallText"));
		myDateTextButton.setForeground("state.basic", myConfig.getColors().get("common.link.basic"));
		myDateTextButton.setForeground("state.hover", myConfig.getColors().get("common.link.hover"));

		// One shared listener, so clicking the image or the text opens the same popup.
		final ButtonListener popupInvoker = new ButtonListener()
		{
			@Override
			public void buttonPressed()
			{
				onDateLabelSelected();
			}
		};
		myDateImageButton.setButtonListener(popupInvoker);
		myDateTextButton.setButtonListener(popupInvoker);

	}

	private void onDateLabelSelected()
	{
		Color commonBackground = myConfig.getColors().get("common.background");
		// A fresh child shell with no trim is built on every click and is not reused once closed.
		Shell shell = new Shell(getShell(), SWT.NONE);
		shell.setLayout(new FillLayout());
		shell.setBackground(commonBackground);
		
		final DateSelectorPopup filterUI = new DateSelectorPopup(shell, myConfig);
		// A selection flagged byUser closes the shell, and shellClosed below then copies that
		// selection into this selector.
		filterUI.setPeriodSelectionListener(new PeriodSelectionListener()
		{
			@Override
			public void selectionChanged(IPeriod selected, String selectedType, boolean byUser)
			{
				// A period picked by the user closes the popup
				if (byUser)
				{
					shell.close();
				}
			}

		});
		filterUI.setBackground(commonBackground);
		// The initial selection is set before pack, so the shell is sized for the content it will
		// show.
		filterUI.setInitialSelection(myPeriodType, myPeriod);
		shell.pack();

		Rectangle localButtonBounds = myDateImageButton.getBounds();

		// The popup's top-left sits 5 px right of the image button's left edge and 5 px below its
		// bottom; a button at (10,20) sized 16x16 gives (15,41) in this composite's coordinates.
		Point localShellPosition = new Point(localButtonBounds.x + VERTICAL_DIALOG_GAP, localButtonBounds.y
				+ localButtonBounds.height + HORIZONTAL_DIALOG_GAP);
		// The button is a child of this composite, so its bounds are converted from this composite
		// to display coordinates for the shell.
		Point globalShellPosition = toDisplay(localShellPosition);
		shell.setLocation(globalShellPosition);
		shell.setVisible(true);
		shell.setActive();
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				setPeriod(filterUI.getSelectedPeriod(), filterUI.getSelectionType());
			}

			// Clicking outside the popup deactivates it and closes it, so the current popup
			// selection is applied as well.
			public void shellDeactivated(ShellEvent e)
			{
				shell.close();
			}

		});
	}

	

	private Color getBackgroundColor()
	{
		return myConfig.getColors().get("common.background");
	}

	/**
	 * Returns midnight of today in the default time zone, with the hour, minute, second and
	 * millisecond all zeroed.
	 */
	public static Calendar getToday()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private void updateLabel()
	{
		String text = myPeriodLabelProvider.getText(myPeriod);
		Image image = myPeriodLabelProvider.getImage(myPeriod);
		myDateImageButton.setImage(image);
		myDateTextButton.setText(text);
		// The parent is laid out again because new text or a new image can change this selector's
		// preferred width.
		getParent().layout();
	}
}
