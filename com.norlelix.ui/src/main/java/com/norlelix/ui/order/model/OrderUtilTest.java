/*
 * JUnit checks of OrderUtil.getDateString, with test mode switched on in setUp so the method uses
 * fixed English words and Locale.ENGLISH. Each case compares the text for a target time on the
 * same day, the next day or two days after one fixed base time.
 */
package com.norlelix.ui.order.model;

import com.norlelix.util.ModelParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class OrderUtilTest extends TestCase {
	private static SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

	protected void setUp() throws Exception {
		ModelParameters.testRun = true;
	}

	public void testToday() throws Exception {
		assertEquals("20:10",
			OrderUtil.getDateString(i2dt("2010-02-05 10:30"), i2dt("2010-02-05 20:10")));
	}

	public void testTomorrow() throws Exception {
		assertEquals("Tomorrow 20:10",
			OrderUtil.getDateString(i2dt("2010-02-05 10:30"), i2dt("2010-02-06 20:10")));
	}

	public void testDayAfterTomorrow() throws Exception {
		assertEquals("Sunday 7 20:10",
			OrderUtil.getDateString(i2dt("2010-02-05 10:30"), i2dt("2010-02-07 20:10")));
	}

    /**
     * Parses yyyy-MM-dd HH:mm in the default time zone.
     */
    private Date i2dt(String date) throws ParseException {
		return inputFormat.parse(date);
	}
}
