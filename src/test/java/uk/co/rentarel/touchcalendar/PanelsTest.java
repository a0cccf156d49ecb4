/*
 * Robolectric checks of the panels CalendarActivity shows in its container: the calendar chooser
 * and help. setUp seeds calendar A with "Alpha" and calendar B with "Beta", starts the activity
 * and keeps the container view. Each test then opens panels through menu() and hides them with
 * hide(), by Back or by a touch, or with help's Done button. It then checks the container's
 * visibility and scale, the saved selectedcalendars preference, the grid texts and the drawer
 * ticks.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.rentarel.touchcalendar.TestCalendar.*;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.rentarel.touchcalendar.trial.R;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
	SharedPreferences prefs;
	long a, b;
	CalendarActivity activity;
	View container;

	@Before
	public void setUp() {
		TestCalendar.setUp();
		a = addCalendar("A", 0xFF0000);
		b = addCalendar("B", 0x0000FF);
		addEvent(a, "Alpha", at(0, 10), at(0, 11), false, null);
		addEvent(b, "Beta", at(0, 12), at(0, 13), false, null);
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		container = activity.container;
		idle();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * The touch is a DOWN just inside the container's bottom-left corner. end() then lets the hide
	 * animation finish.
	 */
	void hide(boolean touch) {
		if (touch)
			container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, container.getHeight() - 1, 0));
		else
			activity.onBackPressed();
		end();
	}

	static void end() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Clicks item i in the chooser's grid. The fragment is looked up by container id, so the
	 * chooser must be the top panel.
	 */
	void toggle(int i) {
		GridView grid = ((SelectCalendarsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).calendarsGrid;
		grid.performItemClick(grid.getChildAt(i), i, 0);
	}

	String saved() {
		return prefs.getString("selectedcalendars", null);
	}

	boolean listed(int i) {
		return ((CalendarInfo) activity.calendarList.getAdapter().getItem(i)).selected;
	}

	/**
	 * Requires a visible container with alpha·scaleX·scaleY exactly 1, meaning full size, opaque
	 * and not mid-animation.
	 */
	void assertWhole() {
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1, container.getAlpha() * container.getScaleX() * container.getScaleY(), 0);
	}

	static String help(View root) {
		return shadowOf((WebView) root.findViewById(R.id.helpWebview)).getLastLoadData().data;
	}

	// Choose calendars; Back shrinks the container away (GONE, scale reset); grid and drawer follow.
	@Test
	public void chooseCalendars() {
		// Both calendars start ticked, so unticking B saves A's id alone.
		menu(R.id.menu_calendars);
		assertWhole();
		toggle(1);
		assertEquals("" + a, saved());
		hide(false);
		assertEquals(View.GONE, container.getVisibility());
		// The container is GONE but its scale is back to 1, so the next panel opens whole.
		assertEquals(1, container.getScaleX() * container.getScaleY(), 0);
		assertEquals("10:00 - 11:00 Alpha\n", eventTexts(cellAt(activity, at(0, 0))));
		assertTrue(listed(0));
		assertFalse(listed(1));
	}

	// Rule: the saved choice for none ("") and all; none shows no events and ticks nothing.
	@Test
	public void savedChoice() {
		menu(R.id.menu_calendars);
		// Unticking both saves "", which means "none" and differs from an unset preference. The
		// grid then shows no events and the drawer ticks nothing.
		toggle(0);
		toggle(1);
		assertEquals("", saved());
		hide(false);
		assertEquals("", eventTexts(cellAt(activity, at(0, 0))));
		assertFalse(listed(0) || listed(1));
		menu(R.id.menu_calendars);
		// B is ticked before A, yet the saved list is "a,b", in id order.
		toggle(1);
		toggle(0);
		assertEquals(a + "," + b, saved());
	}

	// Rule: only an emptied back stack hides the container; a touch on it pops every panel.
	@Test
	public void backStack() {
		// Two chooser panels are stacked. One Back pops only one of them, so the container stays
		// whole. A touch then pops every panel and empties the back stack.
		menu(R.id.menu_calendars);
		menu(R.id.menu_calendars);
		hide(false);
		assertWhole();
		menu(R.id.menu_calendars);
		hide(true);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, container.getVisibility());
	}

	// Help on a small screen is HelpActivity, whose Done finishes it.
	@Test
	public void helpSmall() {
		// On a small screen, help is a separate HelpActivity started by an intent.
		menu(R.id.menu_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(help(help.getWindow().getDecorView()).contains("Touch Calendar"));
		help.findViewById(R.id.helpBtnDone).performClick();
		assertTrue(help.isFinishing());
	}

	// Hide paths on a large screen: help's Done fades it (GONE); the next panel shows whole; a touch fades it (INVISIBLE).
	@Config(qualifiers = "sw600dp-w800dp-h1000dp")
	@Test
	public void helpLarge() {
		menu(R.id.menu_help);
		// With sw600dp, help is a fragment inside the container. Done leaves the container GONE,
		// while a touch leaves it INVISIBLE.
		View help = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertTrue(help(help).contains("Touch Calendar"));
		help.findViewById(R.id.helpBtnDone).performClick();
		end();
		assertEquals(View.GONE, container.getVisibility());
		menu(R.id.menu_calendars);
		assertWhole();
		hide(true);
		assertEquals(View.INVISIBLE, container.getVisibility());
		menu(R.id.menu_help);
		assertWhole();
	}
}
