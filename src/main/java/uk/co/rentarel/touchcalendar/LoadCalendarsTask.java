/*
 * Loads the device's calendars off the UI thread and shows them in the activity's calendar list.
 * doInBackground reads the saved selection and queries the calendar provider, giving one entry per
 * calendar with its id, name, display colour and selected flag. onPostExecute then gives that list
 * to a new adapter on the main thread.
 */
package uk.co.rentarel.touchcalendar;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//retrieve calendar list in background
class LoadCalendarsTask extends AsyncTask<Void, Void, List> { 
	final CalendarActivity activity;
	LoadCalendarsTask(CalendarActivity a) {
		activity = a;
	}

	protected List loadCalendars(Void... args) {
	       //get the settings so we know which calendars are selected
	       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	       // The setting holds calendar ids joined by commas, for example "3,7"; when it is
	       // missing, every calendar is marked selected.
	       String calIds = prefs.getString("selectedcalendars", null);
	       List<String> visibleCalendars;
	       // Split keeps any spaces, and contains compares whole strings, so id 3 matches "3" but
	       // not " 3".
	       if (calIds != null) 
	    	   visibleCalendars = Arrays.asList(calIds.split(","));
	       else
	    	   visibleCalendars = null;
	       List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
	       //retrieve a list of calendars
	       ContentResolver cr = activity.getContentResolver();
	       // Columns are read by position, so the projection order of id, name and colour must
	       // match the indexes 0, 1 and 2 used below.
	       Cursor calendarCursor = cr.query(CalendarsContract.calendarsUri, 
	               new String[] { "_id",  CalendarsContract.displayNameColumn, CalendarColorColumns.colorColumn }, 
	               null, null, null);
	       // A null cursor gives an empty list, not an error.
	       if (calendarCursor != null) {
	           calendarCursor.moveToFirst();
	           for(int i=0;i<calendarCursor.getCount(); i++) {
	             CalendarInfo calendar = new CalendarInfo();
	             calendar.id = calendarCursor.getInt(0);
	             calendar.name = calendarCursor.getString(1);
	             calendar.color = (ColorUtils.getDisplayColor(calendarCursor.getInt(2), false));
	             //select calendar if no saved calendars or if it is in the selected calendars list
	             calendar.selected = (visibleCalendars == null || visibleCalendars.contains("" + calendar.id));
	             calendars.add(calendar);
	             calendarCursor.moveToNext();
	           }
	           calendarCursor.close();
	       }
	       return calendars;
	}
	protected void showCalendars(List result) {
	       activity.calendarList.setAdapter(
	       		new CalendarListAdapter(result, activity));
	}
	@Override
	protected List doInBackground(Void... params) {
		return this.loadCalendars(params);
	}
	@Override
	protected void onPostExecute(List result) {
		showCalendars(result);
	}
}
