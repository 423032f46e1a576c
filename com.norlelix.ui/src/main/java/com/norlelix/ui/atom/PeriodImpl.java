/*
 * Holds a time span as a begin and an end Calendar, with factories for a single day and for the
 * current month. Membership tests treat both bounds as inclusive, and equality, hashing and
 * formatting each tolerate null bounds.
 */
package com.norlelix.ui.atom;

import com.norlelix.util.CalendarUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple implementation of an IPeriod interface
 */
public class PeriodImpl implements IPeriod {

    private static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH.mm");

    private Calendar myBegin;
    private Calendar myEnd;

    public static IPeriod createSingleDay(final Timestamp time) {
        final Date date = time == null ? null : new Date(time.getTime());
        return createSingleDay(date);
    }

    public static IPeriod createCurrentDay() {
        return createSingleDay((Date)null);
    }

    public static IPeriod createSingleDay(final Date date) {
        // The end comes from CalendarUtil.createNextDay applied to the begin, so the span runs
        // from that day's start value to the next day's.
        final Calendar begin = CalendarUtil.createDay(date);
        final Calendar end = CalendarUtil.createNextDay(begin);

        return new PeriodImpl(begin, end);
    }

    public static IPeriod createCurrentMonth() {
        final Calendar begin = Calendar.getInstance();
        CalendarUtil.clearTime(begin);
        // In March this gives begin 1 March and end 1 April after the month is added; in December,
        // Calendar.add rolls the end to 1 January of the next year.
        begin.set(Calendar.DATE, 1);

        final Calendar end = Calendar.getInstance();
        CalendarUtil.clearTime(end);
        end.set(Calendar.DATE, 1);
        end.add(Calendar.MONTH, 1);
        return new PeriodImpl(begin, end);
    }

    /**
     * The Calendar objects of the copied period are shared, not duplicated, because the Calendar
     * constructor stores them as given.
     */
    public PeriodImpl(final IPeriod copy) {
        this(copy.getBegin(), copy.getEnd());
    }

    public PeriodImpl() {
        // Begin and end both take the current instant, from two separate Date objects.
        this(new Date(), new Date());
    }

    public PeriodImpl(final Date begin, final Date end) {
        // the dates are copied into new calendars owned by this period
        myBegin = Calendar.getInstance();
        myBegin.setTime(begin);
        myEnd = Calendar.getInstance();
        myEnd.setTime(end);
    }

    /**
     * Stores the references as given, so later changes to these calendars change this period;
     * begin after end is not checked.
     */
    public PeriodImpl(final Calendar begin, final Calendar end) {
        myBegin = begin;
        myEnd = end;
    }

    public Calendar getBegin() {
        return myBegin;
    }

    public Calendar getEnd() {
        return myEnd;
    }

    public void setBegin(final Calendar begin) {
        myBegin = begin;
    }

    public void setEnd(final Calendar end) {
        myEnd = end;
    }

    public boolean inPeriod(final Calendar date) {
        if (date == null) {
            return false;
        }
        // Both bounds are inclusive, so a date exactly equal to getEnd() returns true.
        if (getBegin().compareTo(date) <= 0 && getEnd().compareTo(date) >= 0) {
            return true;
        }
        return false;
    }

    public boolean inPeriod(final Date date) {
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // The Calendar takes the default time zone, but compareTo compares millisecond instants,
        // so the zone does not change the result.
        calendar.setTimeInMillis(date.getTime());
        return inPeriod(calendar);
    }

    public boolean covers(final IPeriod other) {
        // Both endpoints of the other period must fall inside; a null endpoint makes inPeriod
        // return false, so the result is false.
        if (inPeriod(other.getBegin()) && inPeriod(other.getEnd())) {
            return true;
        }
        return false;
    }

    @Override public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IPeriod) {
            final IPeriod that = (IPeriod)obj;
            // Calendar.equals also compares calendar settings such as time zone, so the same
            // instants in different zones are not equal.
            if (safeEquals(getBegin(), that.getBegin()) && safeEquals(getEnd(), that.getEnd())) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override public int hashCode() {
        // Weighting the end by 3 usually gives a period and its swapped begin and end different
        // hashes.
        return safeHashCode(getBegin()) + 3 * safeHashCode(getEnd());
    }

    @Override public String toString() {
        return "[" + safeFormat(myBegin) + " - " + safeFormat(myEnd) + "]";
    }

    private static boolean safeEquals(final Calendar c1, final Calendar c2) {
        return c1 == null ? c2 == null : c1.equals(c2);
    }

    private static int safeHashCode(final Calendar c) {
        return c == null ? 0 : c.hashCode();
    }

    private static String safeFormat(final Calendar c) {
        // A null bound prints as "null"; otherwise the pattern shows date, hour and minute.
        return c == null ? "null" : FORMAT.format(c.getTime());
    }
}
