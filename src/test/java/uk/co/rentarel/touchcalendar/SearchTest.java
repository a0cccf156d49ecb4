/*
 * Checks the app's search-suggestion provider by querying its URI through the content resolver,
 * with the default zone fixed to Los Angeles. setUp seeds four events. "Budget" is inserted
 * directly with only a description, and the rest have locations. Each result row gives a date line
 * in column 1, an "event @ place" line in column 2 and, in column 3, data that opens the grid. The
 * tests cover word matching, opening a suggestion, and the preference and argument rules.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.*;
import static uk.co.rentarel.touchcalendar.TestCalendar.*;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import uk.co.rentarel.touchcalendar.trial.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The search words go in as a single encoded path segment after this base URI.
	 */
	static final String S = "content://uk.co.rentarel.touchcalendar.trial.search/search_suggest_query";
	final Context ctx = RuntimeEnvironment.getApplication();
	final TimeZone zone = TimeZone.getDefault();
	long cal;

	/**
	 * Records the search request instead of opening the search UI.
	 */
	public static class A extends CalendarActivity {
		boolean asked;
		@Override public boolean onSearchRequested() { return asked = true; }
	}

	@Before public void setUp() {
		// A fixed zone makes the expected date and time strings the same on every machine.
		// tearDown restores the old zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		TestCalendar.setUp();
		cal = addCalendar("Home", 0xff0000ff);
		addEvent(cal, "Team lunch", at(3, 1), at(3, 2), false, "Cafe");
		addEvent(cal, "Lunch", at(-1, 1), at(-1, 2), false, "Team room");
		addEvent(cal, "team meeting", at(1, 1), at(1, 2), false, "Hall");
		ContentValues v = new ContentValues();
		v.put("calendar_id", cal);
		v.put("title", "Budget");
		v.put("dtstart", at(2, 1));
		v.put("dtend", at(2, 2));
		v.put("description", "team lunch");
		provider.insert(Uri.parse("content://com.android.calendar/events"), v);
	}

	@After public void tearDown() {
		TimeZone.setDefault(zone);
	}

	Cursor c(String words) {
		return ctx.getContentResolver().query(Uri.parse(S + "/" + Uri.encode(words)), null, null, null, null);
	}

	List<String> q(String words) {
		List<String> rows = new ArrayList<>();
		for (Cursor c = c(words); c.moveToNext();)
			rows.add(c.getString(1) + "|" + c.getString(2));
		return rows;
	}

	/**
	 * Builds the expected first line: weekday abbreviation, medium date and, for timed events, the
	 * time.
	 */
	String day(long t, boolean time) {
		Date d = new Date(t);
		return new SimpleDateFormat("EEE").format(d) + " " + DateFormat.getMediumDateFormat(ctx).format(d)
				+ (time ? " " + DateFormat.getTimeFormat(ctx).format(d) : "");
	}

	// The search box's query through the manifest-registered provider.
	@Test public void search() {
		// Every word must match. "Lunch @ Team room" matches through its location. "team meeting"
		// has no "lunch", and Budget's description is not searched by default. Results come in
		// start order.
		assertEquals(Arrays.asList(day(at(-1, 1), true) + "|Lunch @ Team room", day(at(3, 1), true) + "|Team lunch @ Cafe"),
				q("team lunch"));
	}

	// A chosen suggestion's data opens the grid at that date; menu Search.
	@Test public void open() {
		long begin = at(100, 1);
		addEvent(cal, "Far", begin, begin + 3600000, false, null);
		Cursor c = c("far");
		assertTrue(c.moveToFirst());
		A a = Robolectric.buildActivity(A.class, new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(3)))).setup().get();
		idle();
		DateCellView cell = cellAt(a, begin);
		// The row holding the suggestion's day is scrolled to the top, within 2 px.
		assertEquals(((View) cell.getParent()).getTop(), a.zoomView.getScrollY(), 2);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
		assertTrue(a.asked);
	}

	// Rules: fields per preferences, quotes, all-day date, maxResults, no query, caller's clauses refused.
	@Test public void rules() {
		// With location off, description on and at most one result, only Budget matches, through
		// its description. With the limit at 5, the query returns Budget and "Team lunch".
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("calsearch_includelocation", false)
				.putBoolean("calsearch_includedescription", true).putString("calsearch_maxresults", "1").commit();
		assertEquals(Arrays.asList(day(at(2, 1), true) + "|Budget"), q("team lunch"));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("calsearch_maxresults", "5").commit();
		assertEquals(2, q("team lunch").size());
		addEvent(cal, "Bob's party", at(4, 1), at(4, 2), false, "");
		// An apostrophe in the words still matches. An empty location adds no " @ " part.
		assertEquals(Arrays.asList(day(at(4, 1), true) + "|Bob's party"), q("bob's"));
		// UTC midnight of day 5's date, so the all-day suggestion shows its date without a time.
		Time t = new Time("UTC");
		t.set(at(5, 12));
		t.hour = 0;
		addEvent(cal, "Fair", t.toMillis(false), t.toMillis(false) + 86400000, true, null);
		assertEquals(Arrays.asList(day(at(5, 0), false) + "|Fair"), q("fair"));
		// A URI with no words gives a null cursor. A caller's selection, arguments or sort order
		// are refused with IllegalArgumentException.
		assertNull(ctx.getContentResolver().query(Uri.parse(S), null, null, null, null));
		Uri u = Uri.parse(S + "/team");
		assertThrows(IllegalArgumentException.class, () -> ctx.getContentResolver().query(u, null, "title=1", null, null));
		assertThrows(IllegalArgumentException.class, () -> ctx.getContentResolver().query(u, null, null, new String[] {"1"}, null));
		assertThrows(IllegalArgumentException.class, () -> ctx.getContentResolver().query(u, null, null, null, "begin"));
	}
}
