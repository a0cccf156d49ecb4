/*
 * Lets the user choose which calendars to show. loadCalendars reads every calendar's id, name and
 * color from the provider and marks a calendar selected when its id is in the comma-separated
 * selectedcalendars preference. The calendars are shown in a grid. saveSelectedCalendars writes
 * the selected ids back in the same comma-separated form, so the two methods must agree on that
 * format.
 */
package uk.co.rentarel.touchcalendar;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.rentarel.touchcalendar.trial.R;

public class SelectCalendarsFragment extends Fragment {
	private static final String CALENDARS_URI = "content://" + CalendarAuthority.authority + "/calendars";
	
	GridView calendarsGrid;
	
	/**
	 * Raw list of CalendarInfo, which saveSelectedCalendars reads back as ArrayList<CalendarInfo>.
	 */
	ArrayList calendars;
	CalendarListAdapter adapter;
	static int gridColumnWidth = 20,
			gridSpacing = 20;
	
	/**
	 * Given in dp and turned into pixels once in onCreateView.
	 */
	int horizontalPadding = 16;
	int verticalPadding = 10;
	float density;

	private void loadCalendars() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// "notset" stands for a preference that was never saved.
		String selectedCalendars = preferences.getString("selectedcalendars", "notset");
		Log.i("SelectCalendarsFragment", "selectedCalendars = " + selectedCalendars);
		
		List selectedCalendarsAsList = null;
		if(selectedCalendars != "notset") {
			selectedCalendarsAsList = Arrays.asList(selectedCalendars.split(","));
		}
		
		calendars = new ArrayList();
		
		// A null cursor leaves the list empty and shows a warning toast instead.
		Cursor calendarsCursor = getActivity().getContentResolver()
			.query(Uri.parse(CALENDARS_URI), new String[] {
				"_id", CalendarsContract.displayNameColumn, CalendarColorColumns.colorColumn
			}, null, null, null);
		if(calendarsCursor != null) {
			calendarsCursor.moveToFirst();
	        // Loops by count from moveToFirst, so an empty cursor gives no iterations.
	        for(int x = 0; x < calendarsCursor.getCount(); x++) {
	        	CalendarInfo calendar = new CalendarInfo();
	        	calendar.id = calendarsCursor.getInt(0);
	        	calendar.name = calendarsCursor.getString(1);
	        	int colorAsInt = calendarsCursor.getInt(2);
	        	calendar.color = ColorUtils.getDisplayColor(colorAsInt, false);		
	        	// A null list selects every calendar. Otherwise ids are compared as strings, so id
	        	// 3 matches the entry "3"; a saved empty string splits to [""] and selects none.
	        	calendar.selected = selectedCalendarsAsList == null || selectedCalendarsAsList.contains("" + calendar.id);
	        	calendars.add(calendar);
	        	calendarsCursor.moveToNext();
	        }
	        calendarsCursor.close();
		} else {
			Toast.makeText(getActivity(), getString(R.string.warning_no_calendars_found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With calendars 1 and 4 selected the saved value is "1,4"; with none it is "". commit writes
	 * the value synchronously.
	 */
	final void saveSelectedCalendars() {
		StringBuilder selectedCalendarsAsString = new StringBuilder();
		ArrayList<CalendarInfo> calendars = this.calendars;
		for(CalendarInfo calendar : calendars) {
			if(calendar.selected) {
				selectedCalendarsAsString.append(calendar.id).append(",");
			}
		}
		// remove final comma
		if(selectedCalendarsAsString.length() > 0)
			selectedCalendarsAsString.deleteCharAt(selectedCalendarsAsString.length() - 1);
		String s = selectedCalendarsAsString.toString();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("selectedcalendars", s);
		editor.commit();
	}
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		// A density of 0 means the first call; the guard converts the padding only once if the
		// view is created again on this instance. Density 2 turns 16 into 32.
		if(density == 0f) {
			density = getResources().getDisplayMetrics().density;
			horizontalPadding = (int) (horizontalPadding * density);
			verticalPadding = (int) (verticalPadding * density);
		}
        View view = inflater.inflate(R.layout.select_calendars_fragment, container, false);
		calendarsGrid = (GridView) view.findViewById(R.id.calendars_grid);
		
        // Must run before the adapter is built, because loadCalendars replaces the calendars list
        // on each call.
        loadCalendars();
		adapter = new CalendarListAdapter(calendars, getActivity());
		calendarsGrid.setAdapter(adapter);
		calendarsGrid.setOnItemClickListener(new CalendarItemClickListener(this));
        return view;
	}
}
