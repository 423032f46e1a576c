/*
 * Popup content for choosing a period: three radio buttons pick day, week or month, a hyperlink
 * jumps to the current period, and a CalendarUI below holds the actual selection. A radio change
 * runs radioStateChanged, which passes the chosen type to the calendar with a null period and
 * relabels the hyperlink. The listener and both getters go straight to the CalendarUI. The
 * constructor's createContents call sets every field that the public methods use.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.PeriodSelectionListener;
import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.atom.PeriodImpl;
import com.norlelix.ui.calendar.CalendarUI;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class DateSelectorPopup
	extends Composite
{
	private final AmsterdamConfig myConfig;
	private Button myDayRadio;
	private Button myWeekRadio;
	private Button myMonthRadio;
	private CalendarUI myCalendarUI;
	private Hyperlink mySetToCurrent;

	public DateSelectorPopup(Composite parent, AmsterdamConfig config)
	{
		super(parent, SWT.NONE);
		myConfig = config;
		createContents(this);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(config.getColors().get("common.background"));
	}

	public void setPeriodSelectionListener(PeriodSelectionListener listener)
	{
		myCalendarUI.setSelectionListener(listener);
	}

	public IPeriod getSelectedPeriod()
	{
		return myCalendarUI.getSelection();
	}

	public String getSelectionType()
	{
		return myCalendarUI.getActivePeriodType().getType();
	}

	public void setInitialSelection(String periodType, IPeriod period)
	{
		// The calendar gets the period first, and the radios are then synced to the type string.
		myCalendarUI.setSelection(periodType, period, false);
		myDayRadio.setSelection("selection.day".equals(periodType));
		myWeekRadio.setSelection("selection.week".equals(periodType));
		myMonthRadio.setSelection("selection.month".equals(periodType));
		// For a type other than the three known strings all radios end up off, so
		// radioStateChanged skips the calendar call and keeps the old link text.
		radioStateChanged();
	}

	private void createContents(Composite parent)
	{
		// Three equal-width columns hold one radio each, while the link and the calendar each span
		// all three.
		GridLayout layout = new GridLayout(3, true);
		layout.marginBottom = myConfig.getCommonSpacing();
		layout.marginTop = myConfig.getCommonSpacing();
		layout.marginLeft = myConfig.getCommonSpacing();
		layout.marginRight = myConfig.getCommonSpacing();

		layout.verticalSpacing = myConfig.getCommonSpacing();

		parent.setLayout(layout);

		myDayRadio = createRadio(parent, Messages.getString("DateSelectorPopup.Day"));
		myWeekRadio = createRadio(parent, Messages.getString("DateSelectorPopup.Week"));
		myMonthRadio = createRadio(parent, Messages.getString("DateSelectorPopup.Month"));

		mySetToCurrent = new Hyperlink(parent, SWT.NONE);
		mySetToCurrent.setUnderlined(true);
		mySetToCurrent.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				// The current period starts as the current day and is widened by the active radio.
				// In week mode begin moves to that week's Monday and end becomes begin plus one
				// week, so on a Wednesday begin moves back two days. In month mode begin moves to
				// day 1 and end becomes begin plus one month.
				IPeriod period = PeriodImpl.createCurrentDay();
				Calendar begin = period.getBegin();
				Calendar end = period.getEnd();
				if (myWeekRadio.getSelection())
				{
					begin.setFirstDayOfWeek(Calendar.MONDAY);
					begin.set(Calendar.DAY_OF_WEEK, begin.getFirstDayOfWeek());
					end.setTimeInMillis(begin.getTimeInMillis());
					end.add(Calendar.WEEK_OF_YEAR, 1);
				}

				if (myMonthRadio.getSelection())
				{
					begin.set(Calendar.DAY_OF_MONTH, 1);
					end.setTimeInMillis(begin.getTimeInMillis());
					end.add(Calendar.MONTH, 1);
				}
				// Passing true marks the pick as the user's, which makes DateSelector's listener
				// close the popup.
				myCalendarUI.setSelection(getSelectionPeriodType(), period, true);
			}
		});
		mySetToCurrent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		myCalendarUI = new CalendarUI(parent, myConfig);
		myCalendarUI.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Day is preselected so that the calendar and link text have a type before
		// setInitialSelection is called.
		myDayRadio.setSelection(true);
		radioStateChanged();
	}

	private Button createRadio(Composite parent, String text)
	{
		Button result = new Button(parent, SWT.RADIO);
		// In SWT, radio buttons also send selection events when they are deselected, and
		// radioStateChanged re-reads every radio each time, so handling both events gives the same
		// result.
		result.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				radioStateChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
		result.setText(text);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		result.setLayoutData(gd);
		return result;
	}

	/**
	 * The link text changes length, so layout is called again at the end.
	 */
	private void radioStateChanged()
	{
		String periodType = getSelectionPeriodType();
		if (periodType != null)
			myCalendarUI.setSelection(periodType, null, false);

		if ("selection.day".equals(periodType))
		{
			mySetToCurrent.setText(Messages.getString("DateSelectorPopup.SetToToday"));
		}

		if ("selection.week".equals(periodType))
		{
			mySetToCurrent.setText(Messages.getString("DateSelectorPopup.SetToThisWeek"));
		}

		if ("selection.month".equals(periodType))
		{
			mySetToCurrent.setText(Messages.getString("DateSelectorPopup.SetToThisMonth"));
		}
		layout();
	}

	/**
	 * The radios are checked in the order day, week, month, and the first one selected wins; null
	 * means none is on.
	 */
	private String getSelectionPeriodType()
	{
		if (myDayRadio.getSelection())
			return "selection.day";
		if (myWeekRadio.getSelection())
			return "selection.week";
		if (myMonthRadio.getSelection())
			return "selection.month";
		return null;
	}

}
