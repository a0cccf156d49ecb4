package uk.co.rentarel.touchcalendar.android.calendar;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.TimeZone;

import uk.co.rentarel.touchcalendar.CalendarAuthority;
import uk.co.rentarel.touchcalendar.CalendarsContract;
import uk.co.rentarel.touchcalendar.trial.R;

/**
 * Creates an event from the extras beginTime and endTime with the title typed in, in the first
 * chosen calendar, or else the first calendar.
 */
public class EditEventActivity extends Activity implements View.OnClickListener {
	private static final Uri eventsUri = Uri.parse("content://" + CalendarAuthority.authority + "/events");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_event);
		findViewById(R.id.eventSave).setOnClickListener(this);
	}

	private long getCalendarId() {
		String selected = PreferenceManager.getDefaultSharedPreferences(this).getString("selectedcalendars", "");
		if (selected.length() > 0)
			return Long.parseLong(selected.split(",")[0]);
		Cursor cursor = getContentResolver().query(CalendarsContract.calendarsUri, new String[] { "_id" }, null, null, "_id asc");
		try {
			return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 1;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		values.put("title", ((EditText) findViewById(R.id.eventTitle)).getText().toString());
		values.put("dtstart", getIntent().getLongExtra("beginTime", 0));
		values.put("dtend", getIntent().getLongExtra("endTime", 0));
		values.put("eventTimezone", TimeZone.getDefault().getID());
		values.put("calendar_id", getCalendarId());
		getContentResolver().insert(eventsUri, values);
		setResult(RESULT_OK);
		finish();
	}
}
