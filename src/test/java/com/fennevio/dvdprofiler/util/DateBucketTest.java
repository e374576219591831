/*
 * Checks that startOfWeekOf moves a mid-May Wednesday back to the calendar's first day of the
 * week. It also checks that startOfYear gives January 1 and that getStartOfWeek lands on a Sunday
 * at midnight.
 */
package com.fennevio.dvdprofiler.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date buckets the charts group by (week, year) and the upcoming list starts from (this week). */
@RunWith(RobolectricTestRunner.class)
public class DateBucketTest {

	@Test
	public void weeksAndYearsStartOnTheirFirstDay() {
		Date wednesday = AppContext.makeDate(2013, Calendar.MAY, 15);
		Calendar week = Calendar.getInstance();
		week.setTime(AppContext.startOfWeekOf(wednesday));
		assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
		// Wednesday is DAY_OF_WEEK 4, so a Sunday (1) start steps back 3 days to May 12 and a
		// Monday (2) start steps back 2 to May 13.
		assertEquals(AppContext.addDays(wednesday, -(4 - week.getFirstDayOfWeek())), week.getTime());
		assertEquals(AppContext.makeDate(2013, Calendar.JANUARY, 1), AppContext.startOfYear(wednesday));

		Calendar thisWeek = Calendar.getInstance();
		thisWeek.setTime(AppContext.getStartOfWeek());
		assertEquals(Calendar.SUNDAY, thisWeek.get(Calendar.DAY_OF_WEEK));
		// None of the three fields can be negative, so the sum is zero only when hour, minute and
		// second are all zero.
		assertEquals(0, thisWeek.get(Calendar.HOUR_OF_DAY) + thisWeek.get(Calendar.MINUTE) + thisWeek.get(Calendar.SECOND));
	}
}
