package com.norlelix.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic in the default time zone.
 */
public class CalendarUtil {
	/**
	 * A new calendar at midnight starting the day of the date; today when the date is null.
	 */
	public static Calendar createDay(Date date) {
		Calendar result = Calendar.getInstance();
		if (date != null) {
			result.setTime(date);
		}
		clearTime(result);
		return result;
	}

	/**
	 * A new calendar one day after the given one, at the same time of day.
	 */
	public static Calendar createNextDay(Calendar day) {
		Calendar result = (Calendar) day.clone();
		result.add(Calendar.DATE, 1);
		return result;
	}

	public static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Calendar days from the day of base to the day of value, whatever the times of day: 0 for the
	 * same day, 1 for the next, -1 for the day before.
	 */
	public static int getIntervalInDays(Date base, Date value) {
		Calendar from = createDay(base);
		Calendar to = createDay(value);
		// days between midnights are 23 to 25 hours long around daylight saving changes
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
	}
}
