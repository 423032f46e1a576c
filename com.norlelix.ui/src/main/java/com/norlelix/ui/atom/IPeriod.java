/*
 * Time span with begin and end calendars, membership tests for instants and containment of another
 * span.
 */
package com.norlelix.ui.atom;

import java.util.Calendar;
import java.util.Date;

public interface IPeriod {

	Calendar getBegin();

	Calendar getEnd();

	boolean inPeriod(Calendar calendar);

	boolean inPeriod(Date date);

	boolean covers(IPeriod period);
}
