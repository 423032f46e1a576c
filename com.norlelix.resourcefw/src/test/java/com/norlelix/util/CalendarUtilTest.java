/*
 * Checks CalendarUtil's day boundaries and day counts under a fixed zone and locale, so results
 * don't depend on the machine; setUp saves and replaces the defaults and tearDown restores them.
 */
package com.norlelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalendarUtilTest {
	private TimeZone myZone;
	private Locale myLocale;
	private final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Before
	public void setUp() {
		myZone = TimeZone.getDefault();
		myLocale = Locale.getDefault();
		// a zone with daylight saving: 2010-03-28 has 23 hours, 2010-10-31 has 25
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
		Locale.setDefault(Locale.GERMANY);
		// The format was built before setUp changed the default zone, so its zone is set
		// explicitly.
		myFormat.setTimeZone(TimeZone.getDefault());
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(myZone);
		Locale.setDefault(myLocale);
	}

	private Date at(String text) throws Exception {
		return myFormat.parse(text);
	}

	private String text(Calendar calendar) {
		return myFormat.format(calendar.getTime());
	}

	@Test
	public void dayRunsFromMidnightToNextMidnight() throws Exception {
		Calendar begin = CalendarUtil.createDay(at("2010-03-28 18:45"));
		Calendar end = CalendarUtil.createNextDay(begin);
		// The next day is a new calendar, not the begin moved forward.
		assertNotSame(begin, end);
		assertEquals("2010-03-28 00:00", text(begin));
		assertEquals("2010-03-29 00:00", text(end));
		// A null date stands for now.
		assertEquals(CalendarUtil.createDay(new Date()).getTime(), CalendarUtil.createDay(null).getTime());
	}

	@Test
	public void intervalCountsCalendarDays() throws Exception {
		assertEquals(0, CalendarUtil.getIntervalInDays(at("2010-02-05 10:30"), at("2010-02-05 20:10")));
		assertEquals(1, CalendarUtil.getIntervalInDays(at("2010-02-05 23:30"), at("2010-02-06 00:10")));
		// Spans the 23-hour day and still counts 2 calendar days.
		assertEquals(2, CalendarUtil.getIntervalInDays(at("2010-03-27 20:00"), at("2010-03-29 01:00")));
		// Spans the 25-hour day: 28 October to 4 November counts 7.
		assertEquals(7, CalendarUtil.getIntervalInDays(at("2010-10-28 00:00"), at("2010-11-04 00:00")));
		// An end before the begin gives a negative count, here across the year change.
		assertEquals(-1, CalendarUtil.getIntervalInDays(at("2011-01-01 00:30"), at("2010-12-31 23:30")));
	}
}
