/*
 * Labels period filter entries for a JFace viewer with a calendar icon and a relative name such as
 * today, next week or last month, falling back to a formatted begin date. getText first chooses a
 * granularity from the period length: at most one day, at most one week, or months. It then hands
 * begin and end to the matching Formatter. Each Formatter steps a scratch Calendar away from now
 * by its field and checks which offset falls inside the period. A missing begin or end is treated
 * as the current moment.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.BaseLabelProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public class PeriodLabelProvider extends BaseLabelProvider implements ILabelProvider {

    private final AmsterdamConfig myConfig;

    public PeriodLabelProvider(AmsterdamConfig config) {
        myConfig = config;
    }
    
    public Image getImage(Object element) {
        if (element instanceof IPeriod)
            return myConfig.getImages().get("atom.calendar-icon");
        return null;
    }

    public String getText(Object element) {
        // Elements that are not periods get an empty label rather than null.
        if (!(element instanceof IPeriod))
            return "";
        IPeriod period = (IPeriod) element;
        
        Calendar begin = period.getBegin();
        Calendar end = period.getEnd();
        
        // myTester is a shared scratch Calendar; here it only supplies the current moment, which
        // is cloned for a missing bound.
        myTester.setTimeInMillis(System.currentTimeMillis());
        
        if (begin == null)
            begin = (Calendar) myTester.clone();
        if (end == null)
            end = (Calendar) myTester.clone();
        
        // Тестируем на учет только целиком включенных дней
        myTester.setTimeInMillis(end.getTimeInMillis());
        // A period at most one day long gets day names. If begin is midnight and end is 23:59 the
        // same day, end minus one day is 23:59 the day before; begin is not earlier than that, so
        // the day labels apply.
        myTester.add(Calendar.DATE, -1);
        if (begin.compareTo(myTester) >= 0)
            return myDaysFormat.format(begin, end);
        
        myTester.setTimeInMillis(end.getTimeInMillis());
        // A period up to one week long, where end minus a week is not after begin, gets week
        // names; anything longer falls through to month names.
        myTester.add(Calendar.WEEK_OF_YEAR, -1);
        if (begin.compareTo(myTester) >= 0)
            return myWeeksFormat.format(begin, end);
        
        return myMonthFormat.format(begin, end);
    }
    
    private final Calendar myTester = Calendar.getInstance();

    /**
     * Holds four relative names and tests them in the order current, next, last, next-to-last,
     * offsetting now by myIncrement units of the Calendar field myField; each test includes both
     * ends of the period.
     */
    private static class Formatter {
        private final String myCurrent;
        private final String myNext;
        private final String myLast;
        private final String myNextToLast;
        
        private final int myField;
        private final int myIncrement;
        
        private final DateFormat myDefaultFormat;
        private Calendar myTester = Calendar.getInstance();
        
        public Formatter(String current, String next, String last, String nextToLast, int field, int increment, String defaultFormat) {
            myCurrent = current;
            myNext = next;
            myLast = last;
            myNextToLast = nextToLast;
            myField = field;
            myIncrement = increment;
            myDefaultFormat = new SimpleDateFormat(defaultFormat);
        }
        
        public String format(Calendar begin, Calendar end) {
            myTester.setTimeInMillis(System.currentTimeMillis());
            // For days, now inside the period gives Today. Otherwise it tests now plus one day,
            // then now minus one day (the +1 is undone by the -2), then now minus two days.
            if (myTester.compareTo(begin) >= 0 && myTester.compareTo(end) <= 0)
                return  myCurrent;
            
            myTester.add(myField, myIncrement);
            if (myTester.compareTo(begin) >= 0 && myTester.compareTo(end) <= 0)
                return  myNext;
            
            myTester.add(myField, -2 * myIncrement);
            if (myTester.compareTo(begin) >= 0 && myTester.compareTo(end) <= 0)
                return myLast;
            
            myTester.add(myField, -1 * myIncrement);
            if (myTester.compareTo(begin) >= 0 && myTester.compareTo(end) <= 0)
                return myNextToLast;
            
            // No offset fell inside the period, so the begin date is shown with the pattern from
            // the messages; the end is ignored.
            return myDefaultFormat.format(begin.getTime());
        }
    }
    
    /**
     * Each formatter takes its names and date pattern from the message bundle; its field and step
     * decide which offsets format tests.
     */
    private final Formatter myMonthFormat = new Formatter(Messages.getString("PeriodLabelProvider.ThisMonth"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.NextMonth"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.LastMonth"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.TwoMonthsAgo"), //$NON-NLS-1$
            Calendar.MONTH, 1, 
            Messages.getString("PeriodLabelProvider.MonthYearFormat")); //$NON-NLS-1$
    
    private final Formatter myDaysFormat = new Formatter(Messages.getString("PeriodLabelProvider.Today"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.Tomorrow"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.Yesterday"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.TwoDaysAgo"), //$NON-NLS-1$
            Calendar.DAY_OF_MONTH, 1, 
            Messages.getString("PeriodLabelProvider.DMYFormat")); //$NON-NLS-1$
    
    private final Formatter myWeeksFormat = new Formatter(Messages.getString("PeriodLabelProvider.ThisWeek"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.NextWeek"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.LastWeek"), //$NON-NLS-1$
            Messages.getString("PeriodLabelProvider.TwoWeeksAgo"), //$NON-NLS-1$
            Calendar.WEEK_OF_YEAR, 1, 
            Messages.getString("PeriodLabelProvider.WeekYearFormat")); //$NON-NLS-1$
}
