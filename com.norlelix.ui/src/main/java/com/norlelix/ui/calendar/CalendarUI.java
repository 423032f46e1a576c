/*
 * Draws a month calendar for picking a reporting period as a day, a week row or a whole month, and
 * reports each chosen period to one listener. Month and year spin selectors choose the month, and
 * a seven-column grid below them shows weekday headers and one cell per date. Spinning, clicking a
 * cell or calling setSelection all lead to updateDaysPanelOnSelection. That method lets the active
 * period type adjust, repaints every cell through DaysPanelUpdater, then derives the selected
 * begin and end dates and passes them to internalSetSelection. setPeriodType or setSelection must
 * run before any spin, click or hover, because those handlers use mySelectionPeriodType, which
 * starts out null.
 */
package com.norlelix.ui.calendar;

import com.norlelix.ui.PeriodSelectionListener;
import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.atom.ISequence;
import com.norlelix.ui.atom.PeriodImpl;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class CalendarUI extends Composite implements AmsterdamColors.CommonConfig, AmsterdamColors.AccountancyConfig.Calendar {

    public static final String PERIOD_TYPE_DAY = "selection.day";
    public static final String PERIOD_TYPE_WEEK = "selection.week";
    public static final String PERIOD_TYPE_MONTH = "selection.month";


    /**
     * The lowest year the year selector goes back to; getPrev compares against this exact text.
     */
    private static final String MIN_YEAR = "1";

    private static final int CONTENT_SPACING = 5;
    private static final int DAY_SPACING = 0;
    private static final int WEEKDAY_MARGIN_WIDTH = 2;
    private static final int MONTHDAY_MARGIN_WIDTH = 1;
    private static final int HIGHLIGHTZONE_MARGIN_WIDTH = 1;

    private static final int WEEK_LENGTH = 7;
    private static final int MONTH_COUNT = 12;
    /**
     * The number of grid rows, taken from the calendar's maximum day-of-week-in-month value; the
     * cell array and the row loop in DaysPanelUpdater both stop at this count.
     */
    private static final int WEEK_COUNT = getCalendarInstance().getMaximum(Calendar.DAY_OF_WEEK_IN_MONTH);
    private static final String[] WEEKDAY_NAMES = new String[] {
            Messages.getString("CalendarUI.Mon"),
            Messages.getString("CalendarUI.Tue"),
            Messages.getString("CalendarUI.Wed"),
            Messages.getString("CalendarUI.Thu"),
            Messages.getString("CalendarUI.Fri"),
            Messages.getString("CalendarUI.Sat"),
            Messages.getString("CalendarUI.Sun")
            };
    /**
     * Matches WEEKDAY_NAMES position by position, so column 0 is Monday and column 6 is Sunday;
     * the constructor turns this into the myWeekDays lookup.
     */
    private static final int[] WEEKDAY_CALENDAR_INDEXES = new int[] {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    };

    private AmsterdamConfig myConfig;

    /**
     * The three selection types built in fillAvailableSelectionPeriods, keyed by their
     * PERIOD_TYPE_* string; setSelection rejects any other key.
     */
    private HashMap<String, SelectionPeriodType> myAvailablePeriodTypes = new HashMap<String, CalendarUI.SelectionPeriodType>();
    private SelectionPeriodType mySelectionPeriodType;

    private SpinSelector myMonthSelector;
    private SpinSelector myYearSelector;

    private Composite myDayPanel;
    /**
     * Indexed [row - 1][column], where row is the 1-based week row and column is 0 for Monday.
     */
    private MonthDayLabel[][] myMonthDayLabels;

    private MonthSequence myMonthSequence;
    private YearSequence myYearSequence;

    /**
     * Maps a Calendar DAY_OF_WEEK constant to its grid column, for example Calendar.SUNDAY to 6.
     */
    private HashMap<Integer, Integer> myWeekDays = new HashMap<Integer, Integer>();

    /**
     * Stays null until the first repaint produces a period; the listener starts as the NULL
     * listener, so notifying it before setSelectionListener is called does nothing here.
     */
    private IPeriod mySelectedPeriod = null;
    private PeriodSelectionListener mySelectionListener = PeriodSelectionListener.NULL;



    public CalendarUI(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.NONE);
        setBackground(config.getColors().get("common.background"));

        myConfig = config;

        createContents(this);

        fillAvailableSelectionPeriods();

        // Builds the weekday-to-column map that DaysPanelUpdater uses to place each date and to
        // step back to the Monday that opens row 1.
        for(int i = 0; i < WEEK_LENGTH; i++) {
            myWeekDays.put(WEEKDAY_CALENDAR_INDEXES[i], i);
        }
        this.mySelectedPeriod = null;
    }

    private void createContents(Composite panel) {
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = CONTENT_SPACING;
        gridLayout.verticalSpacing = CONTENT_SPACING;
        panel.setLayout(gridLayout);


        myMonthSelector = new SpinSelector(panel, myConfig);

        GridData monthSelectorGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        myMonthSelector.setLayoutData(monthSelectorGridData);
        myMonthSequence = new MonthSequence();
        myMonthSelector.setSequence(myMonthSequence);
        // Spinning past a year boundary also moves the year. Landing on January after a right spin
        // means December was left behind, so the year goes up; landing on December after a left
        // spin takes it down.
        myMonthSelector.setSelectionListener(new SpinSelectionListener() {
            public void selectionChanged(String selected, boolean toRight) {
                if(toRight) {
                    if(myMonthSequence.getMonthIndex(selected) == Calendar.JANUARY) {
                        myYearSelector.spinRight();
                    }
                } else {
                    if(myMonthSequence.getMonthIndex(selected) == Calendar.DECEMBER) {
                        myYearSelector.spinLeft();
                    }
                }
                updateDaysPanelOnSelection(false);
            }
        });

        myYearSequence = new YearSequence();
        myYearSelector = new SpinSelector(panel, myConfig);
        GridData yearSelectorGridData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
        myYearSelector.setLayoutData(yearSelectorGridData);
        myYearSelector.setSequence(myYearSequence);
        // Any year change only needs the grid rebuilt for the same month in the new year.
        myYearSelector.setSelectionListener(new SpinSelectionListener() {
            public void selectionChanged(String selected, boolean toRight) {
                updateDaysPanelOnSelection(false);
            }
        });

        myDayPanel = new Composite(panel, SWT.NONE);
        GridData dayPanelGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        dayPanelGridData.horizontalSpan = 2;
        myDayPanel.setLayoutData(dayPanelGridData);

        // Seven equal-width columns; the first seven children become the weekday header row, and
        // the month-day cells after them wrap row by row.
        GridLayout daysGridLayout = new GridLayout(WEEK_LENGTH, true);
        daysGridLayout.marginWidth = 0;
        daysGridLayout.marginHeight = 0;
        daysGridLayout.horizontalSpacing = DAY_SPACING;
        daysGridLayout.verticalSpacing = DAY_SPACING;

        myDayPanel.setLayout(daysGridLayout);

        for(int i = 0; i < WEEK_LENGTH; i++) {
            DayLabel dayLabel = new WeekDayLabel(myDayPanel, WEEKDAY_NAMES[i]);
            dayLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }

        // Each cell is created once and then reused. Repaints only change a cell's text and
        // colours, and each cell keeps the 1-based row it was built for.
        myMonthDayLabels = new MonthDayLabel[WEEK_COUNT][WEEK_LENGTH];
        for (int i = 0; i < WEEK_COUNT; i++) {
            for(int j = 0; j < WEEK_LENGTH; j++) {
                MonthDayLabel monthDayLabel = new MonthDayLabel(myDayPanel, i + 1);
                monthDayLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                myMonthDayLabels[i][j] = monthDayLabel;
            }
        }
    }



    private Color getTextColor() {
        return myConfig.getColors().get("common.text");
    }

    private Color getWeekDayColor() {
        return myConfig.getColors().get("accountancy.calendar.background.weekday");
    }

    private Color getSelectedTextColor() {
        return myConfig.getColors().get("accountancy.calendar.text.selected");
    }

    private Color getSelectedOtherMonthTextColor() {
        return myConfig.getColors().get("accountancy.calendar.text.other-month.selected");
    }

    private Color getSelectedBackgroundColor() {
        return myConfig.getColors().get("accountancy.calendar.background.selected");
    }

    private Color getOtherMonthTextColor() {
        return myConfig.getColors().get("accountancy.calendar.text.other-month");
    }

    private Color getHoveredBackgroundColor() {
        return myConfig.getColors().get("accountancy.calendar.background.hovered");
    }

    private Color getHoveredTextColor() {
        return myConfig.getColors().get("accountancy.calendar.text.hovered");
    }

    private Color getHoveredOtherMonthTextColor() {
        return myConfig.getColors().get("accountancy.calendar.text.other-month.hovered");
    }

    private Font getDaysFont() {
        return myConfig.getFonts().get("amsterdam.fonts.smallText");
    }

    /**
     * A later type with the same getType key replaces an earlier one.
     */
    private void registerPeriodType(SelectionPeriodType type) {
        myAvailablePeriodTypes.put(type.getType(), type);
    }

    private void fillAvailableSelectionPeriods() {
        registerPeriodType(new SelectionPeriodType() {
            // The selected day number, starting at today's day of month; it carries over when the
            // month changes and is clamped by update.
            private int myDay = getCalendarInstance().get(Calendar.DAY_OF_MONTH);
            private Integer myHoveredDay = null;

            public boolean useWholeWeeks() {
                return false;
            }
            public String getType() {
                return PERIOD_TYPE_DAY;
            }
            public String getHeaderText() {
                return "Report of the Day";
            }
            public boolean isDaySelected(int dayOfMonth, int weekOfMonth) {
                if(dayOfMonth == myDay) {
                    return true;
                }
                return false;
            }
            public void onDaySelected(int dayOfMonth, int weekOfMonth) {
                myDay = dayOfMonth;
                myHoveredDay = null;
            }
            public void update() {
                // Moving from a 31st to a shorter month clamps the day, for example 31 becomes 29
                // for February 2024, so one cell always stays selected.
                int lastMonthDay = getFirstDayOfCurrentMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
                if(myDay > lastMonthDay) {
                    myDay = lastMonthDay;
                }
            }
            public void onDayHovered(int dayOfMonth, int weekOfMonth, boolean isOver) {
                myHoveredDay = isOver ? dayOfMonth : null;
            }
            public boolean isDayHovered(int dayOfMonth, int weekOfMonth) {
                if(myHoveredDay != null && myHoveredDay.intValue() == dayOfMonth) {
                    return true;
                }
                return false;
            }
        });

        registerPeriodType(new SelectionPeriodType() {
            // Starts on today's grid row and compares it against the row number the updater
            // passes in.
            private int myWeek = getWeekRow(getCalendarInstance());
            private Integer myHoveredWeek = null;
            public String getType() {
                return PERIOD_TYPE_WEEK;
            }
            public boolean useWholeWeeks() {
                return true;
            }
            public String getHeaderText() {
                return "Report of the Week";
            }
            // The whole row counts, including neighbouring-month dates that useWholeWeeks lets
            // into row 1 and the last row.
            public boolean isDaySelected(int dayOfMonth, int weekOfMonth) {
                if(weekOfMonth == myWeek) {
                    return true;
                }
                return false;
            }
            public void onDaySelected(int dayOfMonth, int weekOfMonth) {
                myWeek = weekOfMonth;
                myHoveredWeek = null;
            }
            public void update() {
                // Clamps the week to the last row of the shown month.
                int lastMonthWeek = getWeekRowCount();
                if(myWeek > lastMonthWeek) {
                    myWeek = lastMonthWeek;
                }
            }
            public void onDayHovered(int dayOfMonth, int weekOfMonth, boolean isOver) {
                myHoveredWeek = isOver ? weekOfMonth : null;
            }
            public boolean isDayHovered(int dayOfMonth, int weekOfMonth) {
                if(myHoveredWeek != null && myHoveredWeek.intValue() == weekOfMonth) {
                    return true;
                }
                return false;
            }
        });

        // The month type keeps no state; because useWholeWeeks is false, only the shown month's
        // own cells are used and all of them are selected, so the period runs from the 1st to the
        // 1st of the next month.
        registerPeriodType(new SelectionPeriodType() {
            public String getType() {
                return PERIOD_TYPE_MONTH;
            }
            public boolean useWholeWeeks() {
                return false;
            }
            public String getHeaderText() {
                return "Report of the Month";
            }
            public boolean isDaySelected(int dayOfMonth, int weekOfMonth) {
                // All days are selected
                return true;
            }
            public void onDaySelected(int dayOfMonth, int weekOfMonth) {}
            public void update() {}
            public void onDayHovered(int dayOfMonth, int weekOfMonth, boolean isOver) {}
            public boolean isDayHovered(int dayOfMonth, int weekOfMonth) {
                // Nothing is hovered
                return false;
            }
        });
    }

    /**
     * Null until setPeriodType or setSelection has chosen a type.
     */
    public SelectionPeriodType getActivePeriodType() {
        return mySelectionPeriodType;
    }

    public IPeriod getSelection() {
        return mySelectedPeriod;
    }

    /**
     * Switches the type without moving the calendar or forcing a notification; the listener still
     * hears about it if the new type yields a different period.
     */
    public void setPeriodType(String type) {
        setSelection(type, null, false);
    }
    /**
     * With a non-null selection, the type first records the begin date's day and row. Then both
     * selectors move to the begin date's month and year, and the grid is rebuilt. An unknown type
     * throws before anything changes.
     */
    public void setSelection(String type, IPeriod selection, boolean byUserAction) {
        if(!myAvailablePeriodTypes.containsKey(type)) {
            throw new RuntimeException("selectionPeriod is not available: " + type);
        }

        mySelectionPeriodType = myAvailablePeriodTypes.get(type);

        if(selection != null) {
            Calendar begin = selection.getBegin();
            // The row comes from the begin date's own month, and the selectors move to that same
            // month below, so the row matches the grid that gets drawn.
            mySelectionPeriodType.onDaySelected(begin.get(Calendar.DAY_OF_MONTH), getWeekRow(begin));
            myMonthSelector.setValue(myMonthSequence.getValue(selection.getBegin()));
            myYearSelector.setValue(myYearSequence.getValue(selection.getBegin()));
        }

        // byUserAction true makes internalSetSelection notify even when the resulting period
        // equals the previous one.
        updateDaysPanelOnSelection(byUserAction);
    }


    /**
     * Month names come from the message bundle and are matched back to Calendar month numbers by
     * position, with January at index 0.
     */
    private class MonthSequence implements ISequence {
        private final String[] MONTH_NAMES = new String[] {
                Messages.getString("CalendarUI.Jan"),
                Messages.getString("CalendarUI.Feb"),
                Messages.getString("CalendarUI.Mar"),
                Messages.getString("CalendarUI.Apr"),
                Messages.getString("CalendarUI.May"),
                Messages.getString("CalendarUI.Jun"),
                Messages.getString("CalendarUI.Jul"),
                Messages.getString("CalendarUI.Aug"),
                Messages.getString("CalendarUI.Sep"),
                Messages.getString("CalendarUI.Oct"),
                Messages.getString("CalendarUI.Nov"),
                Messages.getString("CalendarUI.Dec")
        };

        private LinkedList<String> myMonthNames = new LinkedList<String>();

        public MonthSequence() {
            for(String month : MONTH_NAMES) {
                myMonthNames.add(month);
            }
        }
        public String getInitial() {
            return myMonthNames.get(getCalendarInstance().get(Calendar.MONTH));
        }
        /**
         * Wraps around: after December comes January, and getPrev goes from January back to
         * December.
         */
        public String getNext(String current) {
            int i = getMonthIndex(current);
            return i == Calendar.DECEMBER ? myMonthNames.getFirst() : myMonthNames.get(i + 1);
        }
        public String getPrev(String current) {
            int i = getMonthIndex(current);
            return i == Calendar.JANUARY ? myMonthNames.getLast() : myMonthNames.get(i - 1);
        }
        public String getValue(Calendar date) {
            int index = date.get(Calendar.MONTH);
            return myMonthNames.get(index);
        }
        /**
         * Returns -1 for a name that is not in the list.
         */
        public int getMonthIndex(String monthName) {
            return myMonthNames.indexOf(monthName);
        }
        /**
         * Takes the widest width and the tallest height separately, so the result may be larger
         * than any single name.
         */
        public Point computeMaxItemSize(GC gc) {
            Point result = new Point(0, 0);
            for(String month : myMonthNames) {
                Point monthSize = gc.textExtent(month);
                if(monthSize.x > result.x) {
                    result.x = monthSize.x;
                }
                if(monthSize.y > result.y) {
                    result.y = monthSize.y;
                }
            }
            return result;
        }
    }
    /**
     * Years are handled as decimal text running from MIN_YEAR up to the current year.
     */
    private class YearSequence implements ISequence {
        public String getInitial() {
            return String.valueOf(getCalendarInstance().get(Calendar.YEAR));
        }
        public String getNext(String current) {
            // Returns null once the current calendar year is reached, so there is no next value
            // beyond this year.
            return current.equals(getInitial()) ? null : String.valueOf(Integer.parseInt(current) + 1);
        }
        public String getPrev(String current) {
            return current.equals(MIN_YEAR) ? null : String.valueOf(Integer.parseInt(current) - 1);
        }
        public String getValue(Calendar date) {
            return String.valueOf(date.get(Calendar.YEAR));
        }
        /**
         * Sizes the selector by the current year's text.
         */
        public Point computeMaxItemSize(GC gc) {
            return gc.textExtent(getInitial());
        }
    }


    /**
     * Two nested composites: the outer margin leaves a gap around the highlight zone, and the
     * zone's background is what shows the selection or hover colour around the centred label.
     */
    private class DayLabel extends Composite {
        private Label myLabel;
        private Composite myHighlightZone;
        public DayLabel(Composite parent, int labelMarginWidth) {
            super(parent, SWT.NONE);
            GridLayout gridLayout = new GridLayout(1, false);
            gridLayout.marginWidth = HIGHLIGHTZONE_MARGIN_WIDTH;
            gridLayout.marginHeight = HIGHLIGHTZONE_MARGIN_WIDTH;
            setLayout(gridLayout);

            myHighlightZone = new Composite(this, SWT.NONE);
            myHighlightZone.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            GridLayout highlightZoneLayout = new GridLayout(1, false);
            highlightZoneLayout.marginWidth = labelMarginWidth;
            highlightZoneLayout.marginHeight = labelMarginWidth;
            myHighlightZone.setLayout(highlightZoneLayout);

            myLabel = new Label(myHighlightZone, SWT.NONE);
            myLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
            myLabel.setForeground(getTextColor());
            myLabel.setFont(getDaysFont());
        }

        protected Label getLabel() {
            return myLabel;
        }
        protected Composite getHighlightZone() {
            return myHighlightZone;
        }
    }

    /**
     * A weekday header cell with a fixed name and background; it has no mouse handling.
     */
    private class WeekDayLabel extends DayLabel {
        public WeekDayLabel(Composite parent, String text) {
            super(parent, WEEKDAY_MARGIN_WIDTH);
            getHighlightZone().setBackground(getWeekDayColor());
            getLabel().setForeground(getTextColor());
            getLabel().setText(text);
        }
    }

    private class MonthDayLabel extends DayLabel {
        /**
         * The 1-based grid row fixed at construction; it is passed to the period type as
         * weekOfMonth.
         */
        private final int myWeekOfMonth;
        private boolean mySelected = false;
        private boolean myInCurrentMonth = true;

        public MonthDayLabel(Composite parent, int weekOfMonth) {
            super(parent, MONTHDAY_MARGIN_WIDTH);
            this.myWeekOfMonth = weekOfMonth;

            // Listeners go on the whole child hierarchy, so a click on the inner label or the
            // highlight zone counts as a click on the cell.
            ListenersSupport.addMouseListenerForHierarchy(this, new MouseAdapter(){
                @Override
                public void mouseUp(MouseEvent e) {
                    // Blank cells, those outside the month for non-whole-week types, ignore
                    // clicks.
                    if (!isUsed()) {
                        return;
                    }
                    mySelectionPeriodType.onDaySelected(getDay(), myWeekOfMonth);
                    updateDaysPanelOnSelection(true);
                }
            });
            ListenersSupport.addListenerForHierarchy(this, SWT.MouseEnter, new Listener() {
                public void handleEvent(Event event) {
                    onMouseOverChanged(true);
                }
            });
            ListenersSupport.addListenerForHierarchy(this, SWT.MouseExit, new Listener() {
                public void handleEvent(Event event) {
                    onMouseOverChanged(false);
                }
            });
        }

        /**
         * Selected cells keep their selection colours and do not pass hover changes to the period
         * type. A week type therefore clears its hovered row only when the mouse leaves an
         * unselected cell.
         */
        private void onMouseOverChanged(boolean isOver) {
            if (!isUsed() || getSelected()) {
                return;
            }
            mySelectionPeriodType.onDayHovered(getDay(), myWeekOfMonth, isOver);
            updateDaysPanelOnHover();
        }
        private boolean isUsed() {
            return !"".equals(getLabel().getText());
        }
        /**
         * Used cells always hold numeric day text, so parsing succeeds whenever isUsed is true.
         */
        private int getDay() {
            return Integer.parseInt(getLabel().getText());
        }
        private boolean getSelected() {
            return mySelected;
        }

        /**
         * A null background returns the highlight zone to its default look. Text colour depends on
         * both flags, for example selected and in another month uses the selected other-month
         * colour.
         */
        public void updateLabel(String dayText, boolean selected, boolean inCurrentMonth) {
            this.mySelected = selected;
            this.myInCurrentMonth = inCurrentMonth;
            getLabel().setText(dayText);
            getHighlightZone().setBackground(getSelected() ? getSelectedBackgroundColor() : null);
            getLabel().setForeground(getSelected() ? (myInCurrentMonth ? getSelectedTextColor() : getSelectedOtherMonthTextColor()) : getCommonTextColor());
            getHighlightZone().layout();
        }
        /**
         * Does nothing on selected cells, so hovering never hides the selection colour.
         */
        public void setHovered(boolean isOver) {
            if (getSelected()) {
                return;
            }
            getHighlightZone().setBackground(isOver ? getHoveredBackgroundColor() : null);
            getLabel().setForeground(isOver ? (myInCurrentMonth ? getHoveredTextColor() : getHoveredOtherMonthTextColor()) : getCommonTextColor());
        }

        private Color getCommonTextColor() {
            return myInCurrentMonth ? getTextColor() : getOtherMonthTextColor();
        }
    }


    /**
     * Walks the grid cell by cell for the month in the selectors, handing each cell to
     * updateUsedDay or updateUnusedDay; subclasses decide what a repaint or hover pass does with
     * them.
     */
    private abstract class DaysPanelUpdater {
        public void update() {
            Calendar day = getFirstDayOfCurrentMonth();

            // This is always 1 for the 1st of a month, so the walk starts at row 1.
            int weekOfTheFirstDay = day.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int monthOfTheFirstDay = day.get(Calendar.MONTH);
            int numberOfWeeksInCurrentMonth = getWeekRowCount();

            // Steps back to the Monday that opens row 1. For a month starting on Wednesday, the
            // Wednesday maps to column 2, so the walk begins two days earlier in the previous
            // month.
            day.add(Calendar.DAY_OF_MONTH, - myWeekDays.get(day.get(Calendar.DAY_OF_WEEK)));

            int i = weekOfTheFirstDay;
            while(i <= WEEK_COUNT) {
                int j = myWeekDays.get(day.get(Calendar.DAY_OF_WEEK));
                boolean isCurrentMonth = day.get(Calendar.MONTH) == monthOfTheFirstDay;

                // Days of neighbouring months are used only for whole-week types, and only in row
                // 1 or in the month's last row; other cells go blank.
                if(isCurrentMonth || (mySelectionPeriodType.useWholeWeeks() && (i == 1 || i == numberOfWeeksInCurrentMonth))) {
                    updateUsedDay(day, i, j, isCurrentMonth);
                } else {
                    updateUnusedDay(i, j);
                }

                // After the Sunday column the walk moves to the next row, so it ends after
                // WEEK_COUNT full rows.
                if(j == WEEK_LENGTH - 1) {
                    i++;
                }

                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        protected abstract void updateUsedDay(Calendar day, int week, int dayOfWeek, boolean inCurrentMonth);
        protected abstract void updateUnusedDay(int week, int dayOfWeek);
    }

    /**
     * Every calendar used here starts weeks on Monday to match the grid columns.
     */
    private static Calendar getCalendarInstance() {
        Calendar result = Calendar.getInstance();
        result.setFirstDayOfWeek(Calendar.MONDAY);
        return result;
    }

    /**
     * The grid row of the date: weeks from Monday, row 1 holding the 1st.
     */
    private static int getWeekRow(Calendar date) {
        Calendar result = getCalendarInstance();
        // With one day enough to form a week, the partial week holding the 1st is week 1. For a
        // month starting on Wednesday, the Monday the 6th is row 2.
        result.setMinimalDaysInFirstWeek(1);
        result.setTime(date.getTime());
        return result.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * The row of the month's last day, for example 6 for a 31-day month that starts on a Sunday,
     * whose 30th and 31st fall in row 6.
     */
    private int getWeekRowCount() {
        Calendar last = getFirstDayOfCurrentMonth();
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        return getWeekRow(last);
    }

    /**
     * Reads the month and year from the selectors' text. The clear leaves the time at midnight, so
     * period bounds fall on day boundaries.
     */
    private Calendar getFirstDayOfCurrentMonth() {
        Calendar result = getCalendarInstance();
        result.clear();
        result.set(Integer.valueOf(myYearSelector.getValue()).intValue(), myMonthSequence.getMonthIndex(myMonthSelector.getValue()), 1);
        return result;
    }

    /**
     * Redraw is held off while every cell changes, then the pending paint is forced with update
     * before the listener is told about the new period.
     */
    private void updateDaysPanelOnSelection(final boolean initiatedByUser) {
        setRedraw(false);
        // Lets the type clamp its stored day or row to the month now shown, before any cell asks
        // isDaySelected.
        mySelectionPeriodType.update();

        // One-element arrays let the anonymous updater write back the first selected date and the
        // day after the last selected one.
        final Calendar[] begin = new Calendar[1];
        final Calendar[] end = new Calendar[1];
        new DaysPanelUpdater() {
            @Override
            protected void updateUsedDay(Calendar day, int week, int dayOfWeek, boolean inCurrentMonth) {
                int dayOfMonth = day.get(Calendar.DATE);
                boolean selected = mySelectionPeriodType.isDaySelected(dayOfMonth, week);
                if (selected) {
                    if (begin[0] == null) {
                        begin[0] = (Calendar)day.clone();
                    }
                    // The end is exclusive: selecting only the 15th gives a begin of the 15th and
                    // an end of the 16th; a Monday-to-Sunday row ends on the following Monday.
                    end[0] = (Calendar)day.clone();
                    end[0].add(Calendar.DATE, 1);
                }
                updateDayLabel(String.valueOf(dayOfMonth), week, dayOfWeek, selected, inCurrentMonth);
            }
            @Override
            protected void updateUnusedDay(int week, int dayOfWeek) {
                updateDayLabel("", week, dayOfWeek, false, false);
            }
            private void updateDayLabel(String dayText, int week, int dayOfWeek, boolean selected, boolean inCurrentMonth) {
                if(week != 0) {
                    myMonthDayLabels[week - 1][dayOfWeek].updateLabel(dayText, selected, inCurrentMonth);
                }
            }
        }.update();
        setRedraw(true);

        update();
        internalSetSelection(new PeriodImpl(begin[0], end[0]), initiatedByUser);
    }

    /**
     * Only used cells are touched, and each gets the period type's hover answer; a week type
     * lights its whole row.
     */
    private void updateDaysPanelOnHover() {
        new DaysPanelUpdater() {
            @Override
            protected void updateUsedDay(Calendar day, int week, int dayOfWeek, boolean inCurrentMonth) {
                if(week != 0) {
                    myMonthDayLabels[week - 1][dayOfWeek].setHovered(mySelectionPeriodType.isDayHovered(day.get(Calendar.DATE), week));
                }
            }
            @Override
            protected void updateUnusedDay(int week, int dayOfWeek) {
            }
        }.update();
    }

    private void internalSetSelection(IPeriod newSelectedPeriod, boolean initiatedByUser) {
        if(newSelectedPeriod == null) {
            return;
        }
        // The listener is told when the period changes, or on any user action even when the period
        // stays the same.
        boolean notify = !newSelectedPeriod.equals(mySelectedPeriod) || initiatedByUser;
        mySelectedPeriod = newSelectedPeriod;
        if (notify) {
            mySelectionListener.selectionChanged(new PeriodImpl(mySelectedPeriod), mySelectionPeriodType.getType(), initiatedByUser);
        }
    }
    /**
     * One selection strategy per PERIOD_TYPE_* key. The panel calls update before repainting, asks
     * isDaySelected and isDayHovered per used cell with its date and 1-based row, and reports
     * clicks and hovers through the on* methods.
     */
    public interface SelectionPeriodType {
        public String getType();
        public String getHeaderText();
        public boolean useWholeWeeks();
        public boolean isDaySelected(int dayOfMonth, int weekOfMonth);
        public void onDaySelected(int dayOfMonth, int weekOfMonth);
        public void update();
        public void onDayHovered(int dayOfMonth, int weekOfMonth, boolean isOver);
        public boolean isDayHovered(int dayOfMonth, int weekOfMonth);
    }

    /**
     * Replaces any earlier listener; there is only one.
     */
    public void setSelectionListener(PeriodSelectionListener listener) {
        mySelectionListener = listener;
    }
}
