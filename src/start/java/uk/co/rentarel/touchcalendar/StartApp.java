// Start command, not a test: loads events into the calendar provider stand-in, starts CalendarActivity as Android would, prints its grid and saves target/screen.png.
package uk.co.rentarel.touchcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric runs the method on a simulated Android device with an 800x600 dp screen, and native
 * graphics mode makes decor.draw render pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class StartApp {
	private static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	@Test
	public void start() throws Exception {
		// Android's clock reads real time; Robolectric's starts at 1970.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
		// Registers CalendarProvider under the com.android.calendar authority so the CALENDARS and
		// EVENTS URIs resolve; it must run before loadEvents and before the activity queries them.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		String events = System.getProperty("events", "samples/events.txt");
		// An empty events property falls back to the default path, just like an absent one.
		if (events.isEmpty()) events = "samples/events.txt";
		int n = loadEvents(events);
		System.out.println("Loaded " + n + " events from " + events);

		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// Pumps the main looper until activity.runningTasks has been empty on five passes in a
		// row, so background loads that post results back can finish; a busy pass resets the
		// count, and 400 passes of 50 ms cap the wait at about 20 seconds.
		for (int quiet = 0, i = 0; quiet < 5 && i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = activity.runningTasks.isEmpty() ? quiet + 1 : 0;
			Thread.sleep(50);
		}
		// A final idle runs anything posted after the last check.
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup grid = (ViewGroup) activity.calendarView;
		String first = null, last = null;
		int weeks = 0;
		// Children that aren't ViewGroups count as neither weeks nor days, and inside a week only
		// DateCellView children are read.
		for (int w = 0; w < grid.getChildCount(); w++) {
			if (!(grid.getChildAt(w) instanceof ViewGroup)) continue;
			ViewGroup week = (ViewGroup) grid.getChildAt(w);
			weeks++;
			for (int d = 0; d < week.getChildCount(); d++) {
				if (!(week.getChildAt(d) instanceof DateCellView)) continue;
				DateCellView cell = (DateCellView) week.getChildAt(d);
				StringBuilder line = new StringBuilder();
				// Starts at 1 to skip the cell's first child; the other TextViews' texts are
				// joined with " | ", and non-breaking spaces become plain spaces.
				for (int k = 1; k < cell.getChildCount(); k++) {
					View v = cell.getChildAt(k);
					if (v instanceof TextView)
						line.append(line.length() == 0 ? "" : " | ").append(((TextView) v).getText().toString().replace('\u00A0', ' '));
				}
				// normalize(true) fills weekDay, so DAYS maps 0 to Sunday through 6 to Saturday;
				// Time months are zero-based, hence the +1.
				Time t = new Time(cell.getTime());
				t.normalize(true);
				last = String.format(Locale.US, "%s %04d-%02d-%02d", DAYS[t.weekDay], t.year, t.month + 1, t.monthDay);
				// first keeps the first cell in grid order, and last ends as the final cell.
				if (first == null) first = last;
				if (line.length() > 0) System.out.println(last + ": " + line);
			}
		}
		System.out.println("Grid: " + weeks + " weeks, " + first + " to " + last + " (days without events not listed)");

		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels, height = dm.heightPixels;
		// Measuring and laying out the decor at exactly the display's pixel size gives every view
		// concrete bounds before draw renders it into a bitmap of the same size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, and mkdirs creates target when it is
		// absent.
		File png = new File("target/screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	/**
	 * Each line that is not blank and not starting with # holds pipe-separated fields: calendar
	 * name, colour, title, start, end, all-day flag and an optional location. The method returns
	 * the number of events inserted.
	 */
	private static int loadEvents(String path) throws Exception {
		ContentResolver cr = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		Map<String, Long> calendars = new HashMap<>();
		int n = 0;
		for (String raw : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			// Limit -1 keeps trailing empty fields, so a line ending in "|" yields an empty
			// location rather than one field fewer.
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			// One calendar is inserted per distinct name; later lines with that name reuse its id,
			// and their colour field is ignored.
			Long calendarId = calendars.get(f[0]);
			if (calendarId == null) {
				ContentValues cal = new ContentValues();
				cal.put("calendar_displayName", f[0]);
				cal.put("calendar_color", Color.parseColor(f[1]));
				calendarId = ContentUris.parseId(cr.insert(CALENDARS, cal));
				calendars.put(f[0], calendarId);
			}
			// parseBoolean is true only for "true", in any case; any other value makes a timed
			// event.
			boolean allDay = Boolean.parseBoolean(f[5]);
			long start, end;
			String zone;
			if (allDay) {
				// Android stores all-day events from UTC midnight to the UTC midnight after the last day.
				LocalDate first = LocalDate.parse(f[3].substring(0, 10));
				LocalDate last = LocalDate.parse(f[4].substring(0, 10));
				if (last.isBefore(first)) last = first;
				start = first.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
				// The end is exclusive: when first equals last, end is start plus 86,400,000 ms,
				// one day.
				end = last.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
				zone = "UTC";
			} else {
				ZoneId local = ZoneId.systemDefault();
				// Timed fields must match yyyy-MM-dd HH:mm and are read in the JVM's default zone,
				// whose id is stored as eventTimezone.
				start = LocalDateTime.parse(f[3], FORMAT).atZone(local).toInstant().toEpochMilli();
				end = LocalDateTime.parse(f[4], FORMAT).atZone(local).toInstant().toEpochMilli();
				zone = local.getId();
			}
			ContentValues ev = new ContentValues();
			ev.put("calendar_id", calendarId);
			ev.put("title", f[2]);
			ev.put("dtstart", start);
			ev.put("dtend", end);
			ev.put("allDay", allDay ? 1 : 0);
			// The location is null when the seventh field is absent or empty.
			ev.put("eventLocation", f.length > 6 && !f[6].isEmpty() ? f[6] : null);
			ev.put("eventTimezone", zone);
			cr.insert(EVENTS, ev);
			n++;
		}
		return n;
	}
}
