/*
 * Static helpers shared by the grid, panel and search tests. setUp sets the clock to the real
 * date, makes AsyncTasks run inline and registers a fresh calendar provider in the static field.
 * addCalendar and addEvent insert through that provider and return the new row ids. at() turns
 * days and hours into local millis, and cellAt and eventTexts read the activity's grid. Because
 * provider is static, setUp must run before the add methods in each test.
 */
package uk.co.rentarel.touchcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: the calendar stand-in, a wall clock at the real date, and AsyncTasks run at once.
 */
final class TestCalendar {
	static CalendarProvider provider;

	static void setUp() {
		// Makes "today" the same in at() and in the activity.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Each task runs on the calling thread at once, so a query's background part is done
		// before idle() delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		provider = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	static long addCalendar(String name, int color) {
		ContentValues v = new ContentValues();
		v.put("calendar_displayName", name);
		v.put("calendar_color", color);
		return Long.parseLong(provider.insert(Uri.parse("content://com.android.calendar/calendars"), v).getLastPathSegment());
	}

	static long addEvent(long calendarId, String title, long begin, long end, boolean allDay, String location) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", calendarId);
		v.put("title", title);
		v.put("dtstart", begin);
		v.put("dtend", end);
		v.put("allDay", allDay ? 1 : 0);
		v.put("eventLocation", location);
		return Long.parseLong(provider.insert(Uri.parse("content://com.android.calendar/events"), v).getLastPathSegment());
	}

	/** Today (or days from today) at the given local hour. */
	static long at(int daysFromToday, int hour) {
		Time t = new Time();
		t.setToNow();
		// toMillis normalizes an overflowing day, so 31 Jan plus 3 days becomes 3 Feb.
		t.set(0, 0, hour, t.monthDay + daysFromToday, t.month, t.year);
		return t.toMillis(true);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The day cell of the main screen's grid holding millis, or null. */
	static DateCellView cellAt(CalendarActivity activity, long millis) {
		Time day = new Time();
		day.set(millis);
		// Every row must be a ViewGroup of DateCellViews. Cells are matched by year and yearDay,
		// so the hour is ignored, and a date outside the grid gives null.
		for (int row = 0; row < activity.calendarView.getChildCount(); row++) {
			ViewGroup week = (ViewGroup) activity.calendarView.getChildAt(row);
			for (int col = 0; col < week.getChildCount(); col++) {
				DateCellView cell = (DateCellView) week.getChildAt(col);
				if (cell.getTime().year == day.year && cell.getTime().yearDay == day.yearDay)
					return cell;
			}
		}
		return null;
	}

	/** The texts of a cell's events, one a line. */
	static String eventTexts(DateCellView cell) {
		StringBuilder texts = new StringBuilder();
		// Child 0 is skipped. Every later child must be a TextView.
		for (int i = 1; i < cell.getChildCount(); i++)
			texts.append(((TextView) cell.getChildAt(i)).getText()).append('\n');
		return texts.toString();
	}
}
