/*
 * Robolectric checks of CalendarActivity, built on the TestCalendar helpers. setUp gives every
 * test two calendars, A and B, and each test seeds events at times relative to today. Tests then
 * start the activity through start(), whose idle() lets the queries finish, and read what the
 * screen shows: cell texts, zoom and scroll values, dialogs and the intents the activity starts.
 * Preferences are committed before the step that reads them. The last four tests check static
 * rules directly: buildSelection, getDayViews, WeekGrid and the text of multi-day, all-day and
 * untitled events.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.rentarel.touchcalendar.TestCalendar.*;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.*;
import android.widget.*;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;
import uk.co.rentarel.touchcalendar.trial.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	/**
	 * a and b are the row ids of calendars A and B, created afresh for each test by setUp.
	 */
	SharedPreferences prefs;
	long a, b;

	@Before
	public void setUp() {
		TestCalendar.setUp();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A is given no alpha byte, yet calendarList expects it drawn as 0xFF00FF00, which is
		// opaque. B already carries full alpha.
		a = addCalendar("A", 0x00FF00);
		b = addCalendar("B", 0xFF0000FF);
	}

	/**
	 * setup() runs the lifecycle up to resumed. idle() then runs the posted work. Because
	 * TestCalendar runs AsyncTasks inline, the grid is filled when this returns.
	 */
	static CalendarActivity start(Intent intent) {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static Intent begin(long begin) {
		return new Intent().putExtra("beginTime", begin);
	}

	/**
	 * Returns the first event view of that day's cell. Child 0 is skipped, as eventTexts also
	 * skips it.
	 */
	static EventView event(CalendarActivity activity, long day) {
		return (EventView) cellAt(activity, day).getChildAt(1);
	}

	// The grid shows today with the chosen calendars' events, time, end time and place.
	@Test
	public void grid() {
		// selectedcalendars holds a comma-separated list of ids. Only A is chosen, so B's "Hidden"
		// must not appear. A location is shown after "@" joined by a non-breaking space.
		prefs.edit().putString("selectedcalendars", "" + a).commit();
		addEvent(a, "Meet", at(0, 10), at(0, 11), false, "Room");
		addEvent(b, "Hidden", at(0, 12), at(0, 13), false, null);
		CalendarActivity activity = start(new Intent());
		assertEquals("10:00 - 11:00 Meet @\u00A0Room\n", eventTexts(cellAt(activity, System.currentTimeMillis())));
		assertTrue(activity.runningTasks.isEmpty());
	}

	// A failing query shows the error toast.
	@Test
	public void queryError() {
		// A non-numeric id builds the selection "calendar_id in (x)", so the query fails and the
		// error toast is shown.
		prefs.edit().putString("selectedcalendars", "x").commit();
		start(new Intent());
		assertEquals("Error querying calendar", ShadowToast.getTextOfLatestToast());
	}

	// A widget tap's beginTime and openZoomed show that day, zoomed in.
	@Test
	public void openZoomed() {
		long day = at(40, 0);
		CalendarActivity activity = start(begin(day).putExtra("openZoomed", true));
		ZoomView zoom = activity.zoomView;
		// The maximum zoom is about 7, within 0.2. openZoomed opens the grid at that maximum.
		assertEquals(7, zoom.getMaxZoomLevel(), 0.2);
		assertEquals(zoom.getMaxZoomLevel(), zoom.getZoomLevel(), 0.01);
		View cell = cellAt(activity, day);
		View row = (View) cell.getParent();
		// The tolerance is a tenth of the row height and a tenth of the cell width. This puts the
		// asked day at the top-left of the viewport.
		assertEquals(row.getTop(), zoom.getScrollY(), row.getHeight() / 10);
		assertEquals(cell.getLeft(), zoom.getScrollX(), cell.getWidth() / 10);
	}

	/**
	 * Advances the main looper's clock by one second, so delayed work runs: animations and the
	 * long-press timeout.
	 */
	static void wait1() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Two pointers at y=150, spread span apart around x=150. For example, span 200 puts them at
	 * x=50 and x=250.
	 */
	static MotionEvent touch(int action, float span) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			c[i].x = 150 + (i - 0.5f) * span;
			c[i].y = 150;
		}
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The sequence is pointer 0 down, then pointer 1 down (index 1 shifted into the action), then
	 * one move per span in order. It ends with pointer 1 up and a final up at (150,150). The first
	 * move repeats spans[0], so the gesture starts from the first span before it changes.
	 */
	static void pinch(ZoomView zoom, float... spans) {
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, spans[0]));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, spans[0]));
		for (float span : spans)
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, span));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, spans[spans.length - 1]));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 150, 0));
		idle();
	}

	// Pinch zooms within the grid's limits and scales the event text; drag and fling scroll both ways.
	@Test
	public void pinchZoom() {
		addEvent(a, "Meet", at(0, 10), at(0, 11), false, null);
		CalendarActivity activity = start(new Intent());
		ZoomView zoom = activity.zoomView;
		float size = event(activity, at(0, 10)).getTextSize();
		int y = zoom.getScrollY();
		pinch(zoom, 200, 240, 480);
		// A zoom of 2 about the focus (150,150) maps scroll s to 2·(s+150)−150. A scrollX of 0
		// becomes 150, and a scrollY of y becomes 2y+150.
		assertEquals(2, zoom.getZoomLevel(), 0.01);
		assertEquals(150, zoom.getScrollX());
		assertEquals(2 * y + 150, zoom.getScrollY());
		assertEquals(2 * size, event(activity, at(0, 10)).getTextSize(), 0.5);
		// Spans from 240 to 4000 would go past the limit, so the level clamps at the maximum. The
		// next pinch shrinks it down to the floor of 0.5.
		pinch(zoom, 200, 240, 4000);
		assertEquals(zoom.getMaxZoomLevel(), zoom.getZoomLevel(), 0.01);
		pinch(zoom, 3000, 2900, 200);
		assertEquals(0.5, zoom.getZoomLevel(), 0.01);
		// Zooms back in so the content is larger than the view and can scroll both ways.
		pinch(zoom, 200, 240, 960);
		wait1();
		int x = zoom.getScrollX();
		y = zoom.getScrollY();
		long t = SystemClock.uptimeMillis();
		// Three moves of +50 x and −60 y each, 10 ms apart: 150 right and 180 up in all. The
		// content follows the finger, so scrollX falls by 150 and scrollY rises by 180.
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i < 4; i++)
			zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200 + 50 * i, 200 - 60 * i, 0));
		assertEquals(x - 150, zoom.getScrollX());
		assertEquals(y + 180, zoom.getScrollY());
		// The up comes 10 ms after the last move, while the finger still has that velocity. The
		// fling therefore carries the scroll further in the same directions.
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 350, 20, 0));
		wait1();
		zoom.computeScroll(); // as the next frame's draw does
		assertTrue(zoom.getScrollX() < x - 150 && zoom.getScrollY() > y + 180);
	}

	// Go to date through the menu and the date picker rebuilds the grid around that date.
	@Test
	public void goToDate() {
		long day = at(100, 0);
		addEvent(a, "Later", at(100, 9), at(100, 10), false, null);
		CalendarActivity activity = start(new Intent());
		// The date picker is set to the day 100 days ahead and confirmed with its positive button.
		// The grid is then rebuilt around that date.
		shadowOf(activity).clickMenuItem(R.id.menu_goto_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Time t = new Time();
		t.set(day);
		dialog.updateDate(t.year, t.month, t.monthDay);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Today falls outside the rebuilt grid, which has 12 week rows.
		assertNull(cellAt(activity, System.currentTimeMillis()));
		assertEquals("09:00 - 10:00 Later\n", eventTexts(cellAt(activity, day)));
		assertEquals(12, activity.calendarView.getChildCount());
	}

	// A tap on an event shows the popup, a tap on it hides it; with built-in editing the VIEW intent.
	@Test
	public void openEvent() {
		long id = addEvent(a, "Meet", at(0, 10), at(0, 11), false, "Room");
		CalendarActivity activity = start(new Intent());
		event(activity, at(0, 10)).performClick();
		String texts = "";
		View popup = activity.secondaryContainer;
		assertEquals(View.VISIBLE, popup.getVisibility());
		for (int i : new int[] { R.id.popupTitle, R.id.popupTime, R.id.popupLocation })
			texts += ((TextView) activity.findViewById(i)).getText() + ";";
		assertEquals("Meet;10:00 - 11:00;Room;", texts);
		// A tap on the popup hides it through an animation. wait1 runs the animation until the
		// popup is GONE.
		popup.performClick();
		wait1();
		assertEquals(View.GONE, popup.getVisibility());

		// Set after start, so the preference is read at tap time. The same tap now starts a VIEW
		// intent for the event row instead of showing the popup.
		prefs.edit().putBoolean("use_builtin_editing", true).commit();
		event(activity, at(0, 10)).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("content://com.android.calendar/events/" + id, intent.getDataString());
		assertEquals(at(0, 10), intent.getLongExtra("beginTime", 0));
		assertEquals(at(0, 11), intent.getLongExtra("endTime", 0));
	}

	// Long press on a day -> "New event" -> EditEventActivity saves into the chosen calendar; the grid shows it.
	@Test
	public void newEvent() {
		prefs.edit().putString("selectedcalendars", "" + b).commit();
		CalendarActivity activity = start(new Intent());
		DateCellView cell = cellAt(activity, at(2, 0));
		// A DOWN with no UP: after one second the long-press timeout fires and the day's menu
		// dialog opens.
		cell.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		wait1();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New event", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditEventActivity.class.getName(), intent.getComponent().getClassName());
		// A new event on a day defaults to 12:00 to 13:00 of that day.
		assertEquals(at(2, 12), intent.getLongExtra("beginTime", 0));
		assertEquals(at(2, 13), intent.getLongExtra("endTime", 0));

		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.eventTitle)).setText("Lunch");
		edit.findViewById(R.id.eventSave).performClick();
		assertTrue(edit.isFinishing());
		// Saving finishes the editor. Handing RESULT_OK back makes the grid query again, and
		// idle() lets that query finish.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("12:00 - 13:00 Lunch\n", eventTexts(cellAt(activity, at(2, 0))));
	}

	// The drawer lists every calendar in its colour, ticked when shown.
	@Test
	public void calendarList() {
		prefs.edit().putString("selectedcalendars", "" + b).commit();
		CalendarActivity activity = start(new Intent());
		// Both calendars are listed in the order they were inserted. Their colours are opaque, and
		// only B, the selected one, is ticked.
		assertEquals(2, activity.calendarList.getAdapter().getCount());
		int[] colors = { 0xFF00FF00, 0xFF0000FF };
		for (int i = 0; i < 2; i++) {
			View item = activity.calendarList.getAdapter().getView(i, null, activity.calendarList);
			assertEquals(colors[i], ((ColorDrawable) item.findViewById(R.id.calendarColor).getBackground()).getColor());
			assertEquals("AB".substring(i, i + 1), ((TextView) item.findViewById(R.id.calendarName)).getText().toString());
			assertEquals(i == 1, ((CheckBox) item.findViewById(R.id.calendarSelected)).isChecked());
		}
	}

	// Rule: buildSelection's three cases.
	@Test
	public void buildSelection() {
		// null gives no selection at all. A list gives an IN clause. An empty choice gives an
		// empty list, which matches no row.
		assertNull(CalendarActivity.buildSelection(null));
		assertEquals("calendar_id in (3,7)", CalendarActivity.buildSelection("3,7"));
		assertEquals("calendar_id in ()", CalendarActivity.buildSelection(""));
	}

	// Rule: getDayViews ends a day at midnight, clamps to the window, null outside it.
	@Test
	public void dayViews() {
		CalendarActivity activity = start(new Intent());
		View today = cellAt(activity, at(0, 0));
		long w0 = at(-30, 0), w1 = at(70, 0);
		// An event ending exactly at the next midnight covers one day. A zero-length event still
		// gets its own day.
		assertEquals(Arrays.asList(today), activity.getDayViews(at(0, 0), at(1, 0), w0, w1));
		assertEquals(Arrays.asList(today), activity.getDayViews(at(0, 10), at(0, 10), w0, w1));
		assertEquals(2, activity.getDayViews(at(0, 10), at(1, 1), w0, w1).size());
		// The window runs from two days back to just before tomorrow. The event from −20 to +40
		// days is clamped to the three cells of days −2, −1 and 0.
		List<?> clamped = activity.getDayViews(at(-20, 0), at(40, 0), at(-2, 0), at(1, 0) - 1);
		assertEquals(3, clamped.size());
		assertSame(cellAt(activity, at(-2, 0)), clamped.get(0));
		assertNull(activity.getDayViews(at(80, 0), at(81, 0), w0, w1));
	}

	// Rule: WeekGrid indexes across a month and a year end, from the first day of week.
	@Test
	public void weekGrid() {
		Time today = new Time();
		// Time.set(day, month, year) with a 0-based month, so this is 1 January 2025.
		today.set(1, 0, 2025);
		today.normalize(true);
		WeekGrid grid = new WeekGrid(1, today, 6, 1);
		Time first = grid.getTime(0, 0);
		// With first day 1 and these arguments the grid starts on Monday 23 December. The last
		// line shows that first day 0 with other arguments starts on Sunday 29 December.
		assertEquals("2024-12-23", first.format3339(true));
		// getTime(row, col) is the first day plus 7·row+col days. Row 1, column 2 is 23 Dec + 9
		// days, which is 1 Jan. Row 5, column 5 is 23 Dec + 40 days, which is 1 Feb.
		assertEquals("2025-01-01", grid.getTime(1, 2).format3339(true));
		assertEquals("2025-02-01", grid.getTime(5, 5).format3339(true));
		Time t = new Time();
		// Set to 23:30 on 1 February, month 1. Its index is 5·7+5 = 40, so a late hour still maps
		// to its own day. One millisecond before the first day gives −1.
		t.set(0, 30, 23, 1, 1, 2025);
		int index = grid.getIndexForTime(t.toMillis(true));
		assertEquals(40, index);
		assertEquals(5, grid.getRow(index));
		assertEquals(5, grid.getColumn(index));
		assertEquals(-1, grid.getIndexForTime(first.toMillis(true) - 1));
		assertEquals("2024-12-29", new WeekGrid(0, today, 1, 0).getTime(0, 0).format3339(true));
	}

	// Rule: multi-day texts (">" on later days, end time on the last), all-day on its day only in its colour, no title.
	@Test
	public void texts() {
		// Trip runs from 22:00 on day 0 to 09:00 on day 2. The first day shows only the start
		// time, the middle day only ">", and the last day ">" with the end time.
		addEvent(a, "Trip", at(0, 22), at(2, 9), false, null);
		// Adding the zone offset turns local midnight into UTC midnight of the same date, which is
		// how all-day events are stored. At UTC+1, 00:00 local is 23:00 UTC, and adding one hour
		// gives 00:00 UTC.
		long allDay = at(3, 0) + TimeZone.getDefault().getOffset(at(3, 0));
		addEvent(a, "Holiday", allDay, allDay + 86400000L, true, null);
		addEvent(a, null, at(5, 10), at(5, 11), false, null);
		CalendarActivity activity = start(new Intent());
		assertEquals("22:00 Trip\n", eventTexts(cellAt(activity, at(0, 0))));
		assertEquals(">\u00A0Trip\n", eventTexts(cellAt(activity, at(1, 0))));
		assertEquals(">\u00A009:00 Trip\n", eventTexts(cellAt(activity, at(2, 0))));
		assertEquals("Holiday\n", eventTexts(cellAt(activity, at(3, 0))));
		// Day 4 stays empty, so the all-day event's exclusive end does not spill onto the next
		// day.
		assertEquals("", eventTexts(cellAt(activity, at(4, 0))));
		assertEquals(0xFF00FF00, ((GradientDrawable) event(activity, at(3, 0)).getBackground()).getColor().getDefaultColor());
		assertEquals("10:00 - 11:00 (No title)\n", eventTexts(cellAt(activity, at(5, 0))));
	}
}
