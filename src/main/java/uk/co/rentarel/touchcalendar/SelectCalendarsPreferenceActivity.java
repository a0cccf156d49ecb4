/*
 * Shows one colored checkbox per calendar returned by the calendars provider. Each time the
 * activity pauses, it writes the checked calendar ids to default shared preferences as a
 * comma-separated string. The optional widget_id extra scopes both kinds of key: checkbox keys
 * gain a ",<id>" suffix and the saved string's key gains the id, so each widget keeps its own
 * selection, while -1 selects the unscoped keys. onCreate and onNewIntent read the id before
 * building the screen, because keys are fixed at build time.
 */
package uk.co.rentarel.touchcalendar;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import uk.co.rentarel.touchcalendar.trial.R;

public class SelectCalendarsPreferenceActivity extends PreferenceActivity {
	
	private static final String calendarsUri = "content://" + CalendarAuthority.authority + "/calendars";

	/**
	 * -1 when no widget_id extra was given; otherwise the widget whose selection is being edited.
	 */
	private int widgetId;
	private Toolbar toolbar;

	@SuppressWarnings("deprecation")
	private PreferenceScreen buildCalendarScreen() {

		PreferenceScreen calendarsPs = getPreferenceManager().createPreferenceScreen(this);

		// Column order matters: the loop reads id, name and color by index 0, 1 and 2.
		String projection[] = { "_id", CalendarsContract.displayNameColumn, CalendarColorColumns.colorColumn };

		ContentResolver contentResolver = getContentResolver();
		Cursor managedCursor = contentResolver.query(Uri.parse(calendarsUri), projection, null, null, null);
		int id, color;
		String name;
		boolean checkByDefault = true;

		if (managedCursor != null) {
			// The loop runs getCount times from the first row, so a cursor with zero rows adds
			// nothing and returns an empty screen.
			managedCursor.moveToFirst();
			for (int i = 0; i < managedCursor.getCount(); i++) {

				id = managedCursor.getInt(0);
				name = managedCursor.getString(1);
				color = managedCursor.getInt(2);

				ColorCheckBoxPreference cfp = new ColorCheckBoxPreference(this);
				// Example: calendar 3 for widget 17 gets key "calendar_pref_3,17"; without a
				// widget it is "calendar_pref_3".
				cfp.setKey("calendar_pref_" + id + ((widgetId!=-1) ? ","+widgetId : "") );
				cfp.setTitle(name);
				cfp.setColor(color);
				// Calendars with no stored value start checked.
				cfp.setDefaultValue(checkByDefault);
				calendarsPs.addPreference(cfp);

				managedCursor.moveToNext();

			}
			managedCursor.close();
		} else {
			// A null cursor gives a toast and an empty screen.
			Toast.makeText(this, getString(R.string.warning_no_calendars_found), Toast.LENGTH_LONG).show();
		}

		return calendarsPs;
	}

	/**
	 * Stores the widget_id extra, or -1 when absent; a null intent leaves widgetId unchanged and
	 * returns false.
	 */
	private boolean readWidgetId(Intent intent){
		if (intent !=null) {
			widgetId = intent.getIntExtra("widget_id", -1);
			return true;
		} else {
			return false;
		}
	}

	private void saveSelectedCalendars(){
		StringBuilder selectedCalString = new StringBuilder();

		PreferenceScreen prefs = getPreferenceScreen();
		for(int i=0; i < prefs.getPreferenceCount(); i++ ){

			// The cast relies on every child of the screen being a checkbox preference, as
			// buildCalendarScreen adds.
			CheckBoxPreference cp = (CheckBoxPreference) prefs.getPreference(i);
			if (cp.isChecked()){
				// Strips the fixed prefix and any ",<widgetId>" suffix, keeping only the calendar id.
				selectedCalString.append(cp.getKey().substring(("calendar_pref_").length()).split(",")[0] );
				selectedCalString.append(",");	
			}
		}

		// Drops the trailing comma, so checked calendars 3 and 5 give "3,5"; with nothing checked
		// the saved value is the empty string.
		if (selectedCalString.length() > 0) selectedCalString.deleteCharAt(selectedCalString.length()-1);
		String selectedCalendars = selectedCalString.toString();

		Log.i("Touch Calendar: SelectCalendarsPreferenceActivity","Selected calendars are: ["+selectedCalendars+"]");

		SharedPreferences prefsWriter = PreferenceManager.getDefaultSharedPreferences(this);
		Editor ed = prefsWriter.edit();
		// Example: widget 17 saves under "selectedcalendars17"; with no widget the key is plain
		// "selectedcalendars".
		ed.putString("selectedcalendars"+((widgetId!=-1) ? widgetId : ""), selectedCalendars);
		ed.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readWidgetId(getIntent());

		setPreferenceScreen(buildCalendarScreen());
	}

	@Override
	protected void onNewIntent(Intent intent){
		// The screen is rebuilt so its keys match the new widget id used for saving.
		readWidgetId(intent);
		setPreferenceScreen(buildCalendarScreen());
	}

	@Override
	protected void onPause() {
		super.onPause();    

		// Saving here records the selection each time the screen leaves the foreground.
		saveSelectedCalendars();
	}

	
	@Override
	public void setContentView(int layoutResID){
		ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);

        toolbar = (Toolbar) contentView.findViewById(R.id.action_bar);       
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));
        toolbar.setTitle( getTitle() );

        ViewGroup settingsContent = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, settingsContent, true);

        getWindow().setContentView(contentView);
        
	}
}
