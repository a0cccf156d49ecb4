package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Time;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.android.providers.calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class SmokeScratchTest {
	@Test
	public void starts() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		CalendarProvider p = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ContentValues v = new ContentValues();
		v.put("calendar_displayName", "Work"); v.put("calendar_color", 0xFF0000);
		Uri cal = p.insert(Uri.parse("content://com.android.calendar/calendars"), v);
		Time t = new Time(); t.setToNow(); t.hour = 10; t.minute = 0; t.second = 0;
		v = new ContentValues();
		v.put("calendar_id", 1); v.put("title", "Team lunch"); v.put("eventLocation", "Cafe");
		v.put("dtstart", t.toMillis(false)); v.put("dtend", t.toMillis(false) + 3600000);
		p.insert(Uri.parse("content://com.android.calendar/events"), v);
		ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class).setup();
		CalendarActivity a = c.get();
		for (int i = 0; i < 50 && !a.runningTasks.isEmpty(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < a.calendarView.getChildCount(); r++) {
			android.view.ViewGroup row = (android.view.ViewGroup) a.calendarView.getChildAt(r);
			for (int d = 0; d < 7; d++) {
				DateCellView cell = (DateCellView) row.getChildAt(d);
				for (int k = 1; k < cell.getChildCount(); k++) sb.append(cell.getTime().format("%F")).append(": ").append(((TextView) cell.getChildAt(k)).getText()).append('\n');
			}
		}
		try { a.getContentResolver().query(Uri.parse(CalendarActivity.instancesUri + "/0/" + Long.MAX_VALUE), new String[] { android.provider.CalendarContract.Instances.EVENT_ID, android.provider.CalendarContract.Instances.TITLE, "begin", "end", "eventLocation", "allDay", CalendarColorColumns.colorColumn }, null, null, "begin asc").close(); } catch (Exception e) { e.printStackTrace(System.out); }
		android.database.Cursor cu = a.getContentResolver().query(Uri.parse(CalendarActivity.instancesUri + "/0/" + Long.MAX_VALUE), null, null, null, null); System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " tasks " + a.runningTasks.size());System.out.println("ROWS " + cu.getCount() + " now " + System.currentTimeMillis());
		System.out.println("GRID:\n" + sb + " width " + a.zoomView.getWidth() + " cal " + a.calendarView.getLayoutParams().height);
		assertTrue(sb.toString().contains("Team lunch"));
	}
}
