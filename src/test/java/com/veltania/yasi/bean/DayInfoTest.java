/*
 * Checks how DayInfo classifies a date against a fixed today of 2026-03-15 and how it formats that
 * date. A past day gives 0, today gives 1 and a later day gives 2, compared by year first, then
 * month, then day.
 */
package com.veltania.yasi.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** A calendar cell's day type against today (by year, then month, then day) and its date text. */
public class DayInfoTest {

	/**
	 * Sets only year, month and day, so the time of day stays at the current clock. The month m is
	 * a zero-based Calendar constant.
	 */
	private static DayInfo day(int y, int m, int d) {
		Calendar cal = Calendar.getInstance();
		cal.set(y, m, d);
		return new DayInfo(cal, true, 2026, Calendar.MARCH, 15, 0); // today: 2026-03-15
	}

	@Test
	public void dayTypeAndDate() {
		assertEquals(1, day(2026, Calendar.MARCH, 15).getDayType());
		assertEquals(0, day(2026, Calendar.MARCH, 14).getDayType());
		assertEquals(2, day(2026, Calendar.MARCH, 16).getDayType());
		assertEquals(0, day(2026, Calendar.FEBRUARY, 28).getDayType());
		assertEquals(2, day(2026, Calendar.APRIL, 1).getDayType());
		// The date 2025-12-31 is past even though its month and day are larger than today's, and
		// 2027-01-01 is future even though its month and day are smaller, so the year must be
		// compared first.
		assertEquals(0, day(2025, Calendar.DECEMBER, 31).getDayType());
		assertEquals(2, day(2027, Calendar.JANUARY, 1).getDayType());
		// Calendar.APRIL is 3, but the expected text shows "04", so the date text uses the
		// one-based month.
		assertEquals("2026-04-01", day(2026, Calendar.APRIL, 1).getDate());
		assertEquals(1, day(2026, Calendar.APRIL, 1).getDay());
	}
}
