package uk.co.rentarel.touchcalendar;

import android.text.format.Time;

/**
 * Maps a grid of whole weeks to days. Day indexes run from 0 at the top left, row by row, seven
 * to a week; the first row starts on firstDay (0 is Sunday) pastWeeks weeks before today's week.
 */
class WeekGrid {
	private final int firstJulianDay;
	private final int weekCount;

	WeekGrid(int pastWeeks, Time today, int numWeeks, int firstDay) {
		Time t = new Time();
		t.set(today.toMillis(false));
		firstJulianDay = Time.getJulianDay(t.toMillis(false), t.gmtoff) - (t.weekDay - firstDay + 7) % 7 - 7 * pastWeeks;
		weekCount = numWeeks;
	}

	int getWeekCount() {
		return weekCount;
	}

	/** A new Time at local midnight of that cell's day. */
	Time getTime(int week, int day) {
		Time t = new Time();
		t.setJulianDay(firstJulianDay + week * 7 + day);
		return t;
	}

	int getRow(int index) {
		return index / 7;
	}

	int getColumn(int index) {
		return index % 7;
	}

	/** The index of the local day holding millis; outside the grid it is below 0 or past its end. */
	int getIndexForTime(long millis) {
		Time t = new Time();
		t.set(millis);
		return Time.getJulianDay(millis, t.gmtoff) - firstJulianDay;
	}
}
