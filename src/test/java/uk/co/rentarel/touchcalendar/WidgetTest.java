/*
 * Exercises the home and lockscreen calendar widgets under Robolectric: placing them, drawing them
 * through ACTION_FORCE_WIDGET_UPDATE, reading back the shadow views and checking the intents their
 * taps start. The static place and redraw helpers are shared with UpgradeTest, and each broadcast
 * is followed by TestCalendar.idle so drawing finishes before views are read. Per-widget settings
 * live in the default SharedPreferences under keys suffixed with the widget id, and upgrade writes
 * state 1 so widgets draw weeks instead of the disabled layout. The later tests call
 * WidgetProvider and WeekGrid directly to pin down edge cases.
 */
package uk.co.rentarel.touchcalendar;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.rentarel.touchcalendar.TestCalendar.addEvent;
import static uk.co.rentarel.touchcalendar.TestCalendar.at;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;
import uk.co.rentarel.touchcalendar.trial.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		TestCalendar.setUp();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Places a widget as the host does (with its provider's info) and lets the providers draw. */
	static int place(Class<? extends WidgetProvider> c, int label) {
		Application app = RuntimeEnvironment.getApplication();
		// The info names the provider and label as a host would report them; it is stored before
		// redraw so the first draw already sees it.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, c);
		info.label = app.getString(label);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(c, R.layout.widget1row);
		shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, info);
		redraw();
		return id;
	}

	static void redraw() {
		// One broadcast redraws the placed widgets, which badSetting relies on for two at once;
		// idle then runs the queued work so the views are current.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WidgetProvider.ACTION_FORCE_WIDGET_UPDATE));
		TestCalendar.idle();
	}

	View view(int widget, int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
	}

	String text(int widget, int id) {
		return ((TextView) view(widget, id)).getText().toString();
	}

	int id(String name) {
		// Looks ids up by name so loops can build per-cell ids such as widgetheadertext_3; an
		// unknown name gives 0.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	void upgrade() {
		// State 1 is the upgraded state that UpgradeTest expects after a paid purchase.
		AppSettings.getInstance(app).setUpgradeState(1);
	}

	Intent forWidget(int w) {
		return new Intent().putExtra(EXTRA_APPWIDGET_ID, w);
	}

	// Trial: every widget shows widgetdisabled; its tap opens CalendarActivity with UPGRADE
	@Test
	public void disabled() {
		// No upgrade is set here, so each kind draws the disabled layout; started then takes the
		// activity its tap queued.
		for (Class<? extends WidgetProvider> c : Arrays.asList(WidgetProvider4x1.class, WidgetProvider4x2.class, WidgetProvider4x3.class,
				WidgetProvider4x4.class, WidgetProviderLockscreen.class)) {
			view(shadowOf(AppWidgetManager.getInstance(app)).createWidget(c, R.layout.widget1row), R.id.widget_disabled_layout).performClick();
			Intent i = started();
			assertEquals(CalendarActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("uk.co.rentarel.touchcalendar.UPGRADE", i.getAction());
		}
	}

	// Upgraded 4x2 configured by its settings: headers, day numbers, today, events, '>', eight a day
	@Test
	public void drawn() {
		upgrade();
		long cal = TestCalendar.addCalendar("Home", 0xff00aa00);
		addEvent(cal, "Meet", at(0, 10), at(0, 11), false, null);
		addEvent(cal, "Trip", at(1, 9), at(2, 10), false, null);
		// Nine events on day 3, hourly from 08:00, are one more than a cell's eight slots, so slot
		// index 7 shows E7 at 15:00 and E8 has no slot.
		for (int e = 0; e < 9; e++)
			addEvent(cal, "E" + e, at(3, 8 + e), at(3, 9 + e), false, null);
		int w = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		// Running the settings screen through pause and stop writes its defaults and sends the
		// update that draws the widget with them.
		Robolectric.buildActivity(WidgetSettingsActivity.class, forWidget(w)).setup().pause().stop();
		TestCalendar.idle();
		// The 4x2 defaults are two weeks starting on the current day, so the header of column c
		// matches the day at(c, 0) gives; each day-number text ends with a newline.
		for (int c = 0; c < 7; c++) {
			Time t = new Time();
			t.set(at(c, 0));
			assertEquals(t.format("%a"), text(w, id("widgetheadertext_" + c)));
			assertEquals(t.format("%e %b") + "\n", text(w, id("widgetcellheadertext_0_" + c)));
		}
		// Cell 0_0 is today and must carry the TODAY drawable of DAY_COLORS row 9; the cell beside
		// it must not.
		assertEquals(ThemeColors.DAY_COLORS[9][ThemeColors.TODAY], shadowOf(((ImageView) view(w, R.id.widgetcellimageview_0_0)).getDrawable()).getCreatedFromResId());
		assertNotEquals(ThemeColors.DAY_COLORS[9][ThemeColors.TODAY], shadowOf(((ImageView) view(w, R.id.widgetcellimageview_0_1)).getDrawable()).getCreatedFromResId());
		assertEquals("10:00\u00a0Meet", text(w, R.id.widgettext_0_0_0));
		// Meet is day 0's only event, so its second slot stays empty.
		assertEquals("", text(w, R.id.widgettext_0_0_1));
		// Trip runs from day 1 into day 2: its first day shows the start time, the day it
		// continues onto shows '>' in place of a time.
		assertEquals("09:00\u00a0Trip", text(w, R.id.widgettext_0_1_0));
		assertEquals(">\u00a0Trip", text(w, R.id.widgettext_0_2_0));
		assertEquals("15:00\u00a0E7", text(w, R.id.widgettext_0_3_7));
		// Day 4 has no events, so its first slot is empty.
		assertEquals("", text(w, R.id.widgettext_0_4_0));
		// Two weeks mean row 1 exists and row 2 is never drawn.
		assertNotNull(view(w, R.id.widgetcell_1_6));
		assertNull(view(w, R.id.widgetcell_2_0));
	}

	// Tap actions: open, zoom_tapped, zoom_current -> CalendarActivity; new_event -> EditEventActivity 12:00-13:00
	@Test
	public void taps() {
		upgrade();
		int w = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		// The clicked cell 0_1 is tomorrow, so begin is at(1, 0) for open and zoom_tapped, and
		// new_event opens 12:00 to 13:00 on that day.
		String[] actions = { "open", "zoom_tapped", "zoom_current", "new_event" };
		for (int k = 0; k < 4; k++) {
			prefs.edit().putString("widget_tapaction" + w, actions[k]).commit();
			// The redraw lets the newly saved tap action take effect before the click.
			redraw();
			view(w, R.id.widgetcell_0_1).performClick();
			Intent i = started();
			long begin = i.getLongExtra("beginTime", 0);
			assertEquals((k == 3 ? EditEventActivity.class : CalendarActivity.class).getName(), i.getComponent().getClassName());
			assertEquals(k == 1 || k == 2, i.getBooleanExtra("openZoomed", false));
			// zoom_current opens on the current day rather than the tapped one, so begin only has
			// to fall within today.
			if (k == 2)
				assertTrue(begin >= at(0, 0) && begin < at(1, 0));
			else
				assertEquals(at(1, k == 3 ? 12 : 0), begin);
			if (k == 3)
				assertEquals(at(1, 13), i.getLongExtra("endTime", 0));
		}
	}

	// Widget buttons: refresh -> widget_updating toast and redraw; settings -> WidgetSettingsActivity for the widget
	@Test
	public void buttons() {
		upgrade();
		int w = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		// The event is added after the widget was drawn, so it shows only if the refresh redraws.
		addEvent(TestCalendar.addCalendar("Home", 0xff0000ff), "Late", at(0, 10), at(0, 11), false, null);
		view(w, R.id.widgetrefresh).performClick();
		// Idle lets the redraw started by the refresh run before the toast and text are read.
		TestCalendar.idle();
		assertEquals(app.getString(R.string.widget_updating), ShadowToast.getTextOfLatestToast());
		assertEquals("10:00\u00a0Late", text(w, R.id.widgettext_0_0_0));
		view(w, R.id.widgetsettings).performClick();
		Intent i = started();
		assertEquals(WidgetSettingsActivity.class.getName(), i.getComponent().getClassName());
		// The settings intent carries the widget's own id so the screen edits that widget's keys.
		assertEquals(w, i.getIntExtra(EXTRA_APPWIDGET_ID, 0));
	}

	// Widget settings: no id finishes; defaults of its type; a changed setting redraws; Done; leaving sends FORCE_WIDGET_UPDATE; navigation
	@Test
	public void settings() {
		// With no EXTRA_APPWIDGET_ID the screen has no widget to edit and finishes itself.
		assertTrue(Robolectric.buildActivity(WidgetSettingsActivity.class).setup().destroy().get().isFinishing());
		upgrade();
		int w = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		ActivityController<WidgetSettingsActivity> c = Robolectric.buildActivity(WidgetSettingsActivity.class, forWidget(w)).setup();
		WidgetSettingsActivity a = c.get();
		// Opening the screen has already written the 4x2 defaults under keys suffixed with the
		// widget id.
		assertEquals("2", prefs.getString("numweeks" + w, null));
		assertEquals("current", prefs.getString("firstday_widget" + w, null));
		((ListPreference) a.findPreference("numweeks" + w)).setValue("3");
		// The change redraws at once through the screen's listener, so three weeks put row 2 on
		// the widget.
		TestCalendar.idle();
		assertNotNull(view(w, R.id.widgetcell_2_6));
		a.findViewById(R.id.widgetSettingsDone).performClick();
		assertTrue(a.isFinishing());
		// Done returns RESULT_OK with the widget id, as Android's widget host expects from a
		// configure screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(w, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
		// Clearing first makes index 0 below the broadcast sent when the screen is left.
		shadowOf(app).clearBroadcastIntents();
		c.pause().stop();
		assertEquals(WidgetProvider.ACTION_FORCE_WIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		c.destroy();
		// A destroyed screen's listener is gone, so a change redraws once
		a = Robolectric.buildActivity(WidgetSettingsActivity.class, forWidget(w)).setup().get();
		shadowOf(app).clearBroadcastIntents();
		((ListPreference) a.findPreference("numweeks" + w)).setValue("4");
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Toolbar bar = a.findViewById(R.id.action_bar);
		// ImageButton children of the toolbar are clicked as its navigation button, which must
		// finish the screen.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				bar.getChildAt(i).performClick();
		assertTrue(a.isFinishing());
	}

	// Calendars per widget: saved on pause as calendar ids only; the widget shows only those calendars
	@Test
	public void calendars() {
		upgrade();
		int w = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		long cal;
		// Calendars are added until one's id reaches the widget id, so calendar and widget ids
		// overlap and the calendar_pref_<calendar>,<widget> keys must keep them apart.
		do
			cal = TestCalendar.addCalendar("C" + w, 0xff0000ff);
		while (cal < w);
		long shown = TestCalendar.addCalendar("Shown", 0xffff0000);
		addEvent(cal, "Hidden", at(0, 9), at(0, 10), false, null);
		addEvent(shown, "Work", at(0, 10), at(0, 11), false, null);
		ActivityController<SelectCalendarsPreferenceActivity> c = Robolectric.buildActivity(SelectCalendarsPreferenceActivity.class,
				new Intent().putExtra("widget_id", w)).setup();
		PreferenceScreen s = c.get().getPreferenceScreen();
		// The count equals shown's id as long as the listed calendars' ids run 1, 2 and so on up
		// to shown.
		assertEquals(shown, s.getPreferenceCount());
		for (int i = 0; i < s.getPreferenceCount(); i++)
			((CheckBoxPreference) s.getPreference(i)).setChecked(s.getPreference(i).getKey().equals("calendar_pref_" + shown + "," + w));
		// Pausing saves the ticked calendar ids, comma-joined; here only shown is ticked.
		c.pause();
		assertEquals(String.valueOf(shown), prefs.getString("selectedcalendars" + w, null));
		// A new intent for another widget shows and saves that widget's own ticks
		c.resume().newIntent(new Intent().putExtra("widget_id", w + 1)).pause();
		// Widget w + 1 had no saved ticks, so its list saves all shown calendars, while widget w's
		// saved list stays as it was.
		assertEquals(shown, prefs.getString("selectedcalendars" + (w + 1), "").split(",").length);
		assertEquals(String.valueOf(shown), prefs.getString("selectedcalendars" + w, null));
		// Redrawn, widget w shows Work from its one selected calendar and leaves Hidden out.
		redraw();
		assertEquals("10:00\u00a0Work", text(w, R.id.widgettext_0_0_0));
		assertEquals("", text(w, R.id.widgettext_0_0_1));
	}

	// Deleting a widget clears its widget_configured flag
	@Test
	public void deleted() {
		int w = place(WidgetProvider4x3.class, R.string.widget_4x3_label);
		// Opening the settings screen marks the widget configured.
		Robolectric.buildActivity(WidgetSettingsActivity.class, forWidget(w)).setup();
		assertTrue(prefs.getBoolean("widget_configured" + w, false));
		// The deletion broadcast is aimed at the provider class, as a host would send it.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider4x3.class).putExtra(EXTRA_APPWIDGET_ID, w));
		TestCalendar.idle();
		assertFalse(prefs.getBoolean("widget_configured" + w, true));
	}

	// The lockscreen widget under 200 high shows 2 weeks, else its 5
	@Test
	public void lockscreen() {
		upgrade();
		int w = place(WidgetProviderLockscreen.class, R.string.widget_lockscreen_label);
		// 150 and 250 fall either side of 200: 150 draws rows 0 and 1 only, 250 draws rows 0 to 4
		// and no row 5.
		for (int height : new int[] { 150, 250 }) {
			Bundle options = new Bundle();
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
			// Both the stored options and the broadcast carry the new minimum height.
			AppWidgetManager.getInstance(app).updateAppWidgetOptions(w, options);
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProviderLockscreen.class)
					.putExtra(EXTRA_APPWIDGET_ID, w).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
			TestCalendar.idle();
			assertEquals(height > 200, view(w, R.id.widgetcell_4_6) != null);
			assertNotNull(view(w, R.id.widgetcell_1_6));
			assertNull(view(w, height > 200 ? R.id.widgetcell_5_0 : R.id.widgetcell_2_0));
		}
	}

	// Rules: WeekGrid and getEventViewsClamped at the window's edges, at most eight a cell
	@Test
	public void edges() {
		Time today = new Time();
		today.setToNow();
		// With weeks starting on tomorrow's weekday, today is the last column, so the two-week
		// window runs from 13 days ago to the end of today; index 13 is row 1, column 6.
		WeekGrid g = new WeekGrid(1, today, 2, (today.weekDay + 1) % 7);
		long first = at(-13, 0), last = at(1, 0) - 1;
		assertEquals(first, g.getTime(0, 0).toMillis(false));
		// Times before the window give -1 and after it 14, one past the last index.
		assertEquals(-1, g.getIndexForTime(first - 1));
		assertEquals(0, g.getIndexForTime(first));
		assertEquals(13, g.getIndexForTime(last));
		assertEquals(14, g.getIndexForTime(last + 1));
		assertEquals(1, g.getRow(13));
		assertEquals(6, g.getColumn(13));
		WidgetProvider p = new WidgetProvider();
		// counts holds how many events each cell has taken and is shared by all the calls below,
		// so their order matters.
		int[][] counts = new int[2][7];
		// An event ending before the window gives null, and so does one ending exactly at its
		// first instant.
		assertNull(p.getEventViewsClamped(at(-20, 9), at(-19, 9), first, last, g, counts));
		assertNull(p.getEventViewsClamped(at(-14, 9), first, first, last, g, counts));
		// An event from yesterday to three days ahead is clamped to the window's last two days,
		// row 1 columns 5 and 6.
		assertEquals(Arrays.asList(R.id.widgettext_1_5_0, R.id.widgettext_1_6_0), p.getEventViewsClamped(at(-1, 9), at(3, 9), first, last, g, counts));
		// A zero-length event at the first instant still takes a slot in cell 0_0.
		assertEquals(Arrays.asList(R.id.widgettext_0_0_0), p.getEventViewsClamped(first, first, first, last, g, counts));
		// An event from 22:00 to midnight covers only its own day: at(-5) is index 13 - 5 = 8, row
		// 1 column 1.
		assertEquals(Arrays.asList(R.id.widgettext_1_1_0), p.getEventViewsClamped(at(-5, 22), at(-4, 0), first, last, g, counts));
		// Cell 0_0 already holds one event from above; seven more fill its eight slots, so the
		// ninth call gets an empty list.
		for (int e = 1; e < 8; e++)
			assertEquals(1, p.getEventViewsClamped(first, first + 1, first, last, g, counts).size());
		assertTrue(p.getEventViewsClamped(first, first + 1, first, last, g, counts).isEmpty());
	}

	// Rules: getDayColor's today/weekend/odd-month cases, getFirstDay's current/same/number
	@Test
	public void dayColorAndFirstDay() {
		WidgetProvider p = new WidgetProvider();
		int[] kinds = ThemeColors.DAY_COLORS[0];
		Time today = day(15, 0, 10);
		// Today is matched by date, not hour, so 18:00 on 15 Jan still gets TODAY; the boolean
		// picks the transparent variant.
		assertEquals(kinds[ThemeColors.TODAY], p.getDayColor(day(15, 0, 18), today, 0, false));
		assertEquals(kinds[ThemeColors.TODAY_TRANSPARENT], p.getDayColor(today, today, 0, true));
		// January, month 0, is an even month and February, month 1, odd; 18 and 19 Jan 2025 are a
		// Saturday and Sunday, 15 Feb a Saturday, 3 Feb a Monday.
		assertEquals(kinds[ThemeColors.WEEKDAY_EVEN_MONTH], p.getDayColor(day(16, 0, 0), today, 0, false));
		assertEquals(kinds[ThemeColors.WEEKEND_EVEN_MONTH], p.getDayColor(day(18, 0, 0), today, 0, false));
		assertEquals(kinds[ThemeColors.WEEKEND_EVEN_MONTH], p.getDayColor(day(19, 0, 0), today, 0, false));
		assertEquals(kinds[ThemeColors.WEEKEND_ODD_MONTH], p.getDayColor(day(15, 1, 0), today, 0, false));
		assertEquals(kinds[ThemeColors.WEEKDAY_ODD_MONTH_TRANSPARENT], p.getDayColor(day(3, 1, 0), today, 0, true));
		Time now = new Time();
		now.setToNow();
		// The app-wide first day, which the widget setting same copies.
		prefs.edit().putString("firstday", "3").commit();
		String[] settings = { "current", "same", "5" };
		// current gives today's weekday, same gives the app-wide 3, and a number gives itself.
		int[] firstDays = { now.weekDay, 3, 5 };
		for (int k = 0; k < 3; k++) {
			prefs.edit().putString("firstday_widget7", settings[k]).commit();
			assertEquals(firstDays[k], p.getFirstDay(7, 2, app, prefs));
		}
	}

	/** A day of 2025 at an hour: 15 Jan is a Wednesday. */
	static Time day(int monthDay, int month, int hour) {
		Time t = new Time();
		t.set(0, 0, hour, monthDay, month, 2025);
		// normalize computes weekDay and yearDay from the date fields set above.
		t.normalize(true);
		return t;
	}

	// Rule: a setting that doesn't parse leaves the other widgets updated
	@Test
	public void badSetting() {
		// Both widgets are placed before upgrade, so each starts on the disabled layout.
		int bad = place(WidgetProvider4x2.class, R.string.widget_4x2_label), good = place(WidgetProvider4x2.class, R.string.widget_4x2_label);
		prefs.edit().putString("numweeks" + bad, "x").commit();
		upgrade();
		redraw();
		// The bad widget stays on its disabled layout, while the good one still draws two weeks.
		assertNotNull(view(bad, R.id.widget_disabled_layout));
		assertNotNull(view(good, R.id.widgetcell_1_6));
	}
}
