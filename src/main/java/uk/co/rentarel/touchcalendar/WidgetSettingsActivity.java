/*
 * Configuration screen for one widget, identified by the standard app-widget id extra. On first
 * open it writes per-widget defaults into default shared preferences, chosen by the widget's type
 * index (position). It then builds a preference screen whose keys are base names suffixed with the
 * widget id. The static getStringPref and getBooleanPref read those same keys and fall back to
 * getDefaultValue, so readers see the defaults the screen stores. Stopping broadcasts a forced
 * widget update, and AppSettings registration lasts from create to destroy.
 */
package uk.co.rentarel.touchcalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.co.rentarel.touchcalendar.trial.R;

public class WidgetSettingsActivity extends PreferenceActivity {

	/**
	 * Returns the id from the launching intent's extras, or INVALID_APPWIDGET_ID when there are no
	 * extras or the id is absent.
	 */
	final int getAppWidgetId() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			return extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		return AppWidgetManager.INVALID_APPWIDGET_ID;
	}

	private Toolbar toolbar;
	private WidgetSettingsListener settingsListener;
	
	
	/**
	 * Builds display, font and action categories; every key is base name plus widgetId, e.g.
	 * "numweeks17", matching the keys the static readers and first-run defaults use.
	 */
	private PreferenceScreen buildPreferenceScreen(int widgetId){

		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);

		ListPreference numWeeks = new ListPreference(this);
		numWeeks.setKey("numweeks"+widgetId);
		numWeeks.setTitle(R.string.pref_numweeks);
		numWeeks.setSummary(R.string.pref_numweeks_summary);
		// Entries and entry values come from one array, so the labels shown are the stored values.
		numWeeks.setEntries(R.array.pref_numweeks_entryvalues);
		numWeeks.setEntryValues(R.array.pref_numweeks_entryvalues);
		numWeeks.setDialogTitle(R.string.pref_numweeks_dialogtitle);

		ListPreference pastWeeks = new ListPreference(this);
		pastWeeks.setKey("pastweeks"+widgetId);
		pastWeeks.setTitle(R.string.pref_pastweeks);
		pastWeeks.setSummary(R.string.pref_pastweeks_summary);
		pastWeeks.setEntries(R.array.pref_pastweeks_entries);
		pastWeeks.setEntryValues(R.array.pref_pastweeks_entryvalues);
		pastWeeks.setDialogTitle(R.string.pref_pastweeks_dialogtitle);
		
		ListPreference firstDay = new ListPreference(this);
		firstDay.setKey("firstday_widget"+widgetId);
		firstDay.setTitle(R.string.pref_firstday);
		firstDay.setSummary(R.string.pref_firstday_summary_widget);
		firstDay.setEntries(R.array.pref_firstday_entries_widget);
		firstDay.setEntryValues(R.array.pref_firstday_entryvalues_widget);
		firstDay.setDialogTitle(R.string.pref_firstday_dialogtitle);
		
		ListPreference timeFormat = new ListPreference(this);
		timeFormat.setKey("widget_timeformat"+widgetId);
		timeFormat.setTitle(R.string.pref_timeformat);
		timeFormat.setSummary(R.string.pref_timeformat_summary);
		timeFormat.setEntries(R.array.pref_timeformat_entries);
		timeFormat.setEntryValues(R.array.pref_timeformat_entryvalues);
		timeFormat.setDialogTitle(R.string.pref_timeformat_dialogtitle);
		
		CheckBoxPreference showSettings = new CheckBoxPreference(this);
		showSettings.setKey("showsettingsicon"+widgetId);
		showSettings.setTitle(R.string.pref_showsettingsicon);
		showSettings.setSummary(R.string.pref_showsettingsicon_summary);

		PreferenceScreen selectCalendars = getPreferenceManager().createPreferenceScreen(this);
		selectCalendars.setTitle(R.string.pref_selectcalendars);
		selectCalendars.setSummary(R.string.pref_selectcalendars_summary);

		// Calendar selection is a nested screen that launches SelectCalendarsPreferenceActivity
		// with this widget's id as widget_id, so that activity saves under the widget-scoped key.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, SelectCalendarsPreferenceActivity.class);
		intent.putExtra("widget_id",widgetId);
		selectCalendars.setIntent(intent);		 

		CheckBoxPreference transparency = new CheckBoxPreference(this);
		transparency.setKey("widget_transparency"+widgetId);
		transparency.setTitle(R.string.pref_transparency);
		transparency.setSummary(R.string.pref_transparency_summary);
		
		ListPreference colorScheme = new ListPreference(this);
		colorScheme.setKey("widget_colorscheme"+widgetId);
		colorScheme.setTitle(R.string.pref_colorscheme);
		colorScheme.setSummary(R.string.pref_colorscheme_widget_summary);
		colorScheme.setEntries(R.array.pref_colorscheme_widget_entries);
		colorScheme.setEntryValues(R.array.pref_colorscheme_widget_entryvalues);
		colorScheme.setDialogTitle(R.string.pref_colorscheme_dialogtitle);

		PreferenceCategory calendarCat = new PreferenceCategory(this);
		// Each category joins the screen before taking children, the order Android preference
		// groups need.
		ps.addPreference(calendarCat);
		calendarCat.setTitle(R.string.pref_category_display);
		calendarCat.addPreference(numWeeks);
		calendarCat.addPreference(pastWeeks);
		calendarCat.addPreference(firstDay);
		calendarCat.addPreference(timeFormat);
		calendarCat.addPreference(showSettings);
		calendarCat.addPreference(selectCalendars);
		calendarCat.addPreference(transparency);
		calendarCat.addPreference(colorScheme);
		

		ListPreference fontSize = new ListPreference(this);
		fontSize.setKey("fontsize_widget"+widgetId);
		fontSize.setTitle(R.string.pref_fontsize);
		fontSize.setEntries(R.array.pref_fontsize_entries_widget);
		fontSize.setEntryValues(R.array.pref_fontsize_entryvalues_widget);
		fontSize.setDialogTitle(R.string.pref_fontsize);
				
		PreferenceCategory fontCat = new PreferenceCategory(this);
		ps.addPreference(fontCat);
		fontCat.setTitle(R.string.pref_category_fontsize);
		fontCat.addPreference(fontSize);

		ListPreference tapAction = new ListPreference(this);
		tapAction.setKey("widget_tapaction"+widgetId);
		tapAction.setTitle(R.string.pref_tapaction);
		tapAction.setSummary(R.string.pref_tapaction_summary);
		tapAction.setEntries(R.array.pref_tapaction_entries);
		tapAction.setEntryValues(R.array.pref_tapaction_entryvalues);
		tapAction.setDialogTitle(R.string.pref_tapaction);

		PreferenceCategory actionsCat = new PreferenceCategory(this);
		ps.addPreference(actionsCat);
		actionsCat.setTitle(R.string.pref_category_actions);
		actionsCat.addPreference(tapAction);

		return ps;
	}
	
	/**
	 * Base names whose defaults are written on first configuration; widget_timeformat and
	 * widget_colorscheme are not listed, so they get no stored default here.
	 */
	public static final String[] prefKeys = { 
		"numweeks",
		"pastweeks",
		"firstday_widget",
		"fontsize_widget",
		"showsettingsicon",
		"widget_transparency",
		"widget_tapaction"
	};

	/**
	 * Default week counts indexed by widget type position 0 to 4; e.g. position 3 defaults to "4".
	 */
	private static final String[] numWeeksDefaults = new String[] {
		"5",
		"1",
		"2",
		"4",
		"6"
	};
	/**
	 * Default past weeks per position; only position 4 starts one week back.
	 */
	private static final String[] pastWeeksDefaults = new String[] {
		"0",
		"0",
		"0",
		"0",
		"1"
	};

	/**
	 * First-day defaults per position, stored as the strings "same" or "current".
	 */
	private static final String[] firstDayDefaults = new String[]{
		"same",
		"current",
		"current",
		"same",
		"same"
	};

	/**
	 * Array-backed names use position, which must be 0 to 4 or the lookup throws, while other
	 * names ignore it. Some defaults come from string resources, booleans are returned boxed, and
	 * an unknown name returns null.
	 */
	public static Object getDefaultValue(String prefName, int position, Context context){

		if (prefName.equals("numweeks")){
			return numWeeksDefaults[position];

		} else if (prefName.equals("pastweeks")){
			return pastWeeksDefaults[position];

		} else if (prefName.equals("firstday_widget")){
			return firstDayDefaults[position];

		} else if (prefName.equals("fontsize_widget")) { 
			return context.getString(R.string.pref_fontsize_default_widget);

		} else if (prefName.equals("showsettingsicon")) {
			return true;


		} else if (prefName.equals("widget_transparency")) {
			return false;


		} else if (prefName.equals("widget_tapaction")) {
			return "open";
		
		} else if (prefName.equals("widget_timeformat")) {
			return context.getString(R.string.pref_timeformat_default);

		} else if (prefName.equals("widget_colorscheme")) {
			return context.getString(R.string.pref_colorscheme_widget_default);
		
		} else {
			return null;
		}

	}

	public static String getStringPref(String prefName, int widgetId, int position, Context context, SharedPreferences prefs){
		// Reads key prefName+widgetId, e.g. "pastweeks17"; prefName must have a String default or
		// none for the cast to succeed.
		return prefs.getString(prefName+widgetId, (String)getDefaultValue(prefName, position, context));
	}

	/**
	 * Writes one default under its suffixed key with the editor method matching its type; only
	 * String and Boolean defaults can be stored, any other type throws.
	 */
	private void putDefaultPref(String prefName, Editor edit, int widgetId, int position){
		
		Object defaultValue = getDefaultValue(prefName, position, this);
		if (defaultValue instanceof String){
			edit.putString(prefName+widgetId, (String)defaultValue);
		} else if (defaultValue instanceof Boolean){
			edit.putBoolean(prefName+widgetId, (Boolean)defaultValue);
		} else {
			throw new RuntimeException("Unexpected prefDefault type "+defaultValue.getClass()+ " for pref " + prefName);
		}
		
	}

	public static boolean getBooleanPref(String preferenceName, int widgetId, int position, Context context, SharedPreferences prefs ) {
		// Unboxing needs a Boolean default, so only showsettingsicon and widget_transparency are
		// valid names here.
		return prefs.getBoolean(preferenceName+widgetId, (Boolean) getDefaultValue(preferenceName, position, context));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same listener instance is kept in a field so onDestroy can unregister it.
		settingsListener = new WidgetSettingsListener(this);
		AppSettings.getInstance(this).addListener(settingsListener);

		// The result stays cancelled unless later code sets another, so leaving early, as the
		// invalid-id path does, reports cancellation.
		setResult(RESULT_CANCELED);

		int widgetId = getAppWidgetId();
		Log.i("Touch Calendar: WidgetSettingsActivity", "appWidgetId=" + widgetId);
		// A missing widget id closes the screen.
		if (widgetId==AppWidgetManager.INVALID_APPWIDGET_ID) { 
			finish(); 
			return;
		} 

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Position indexes the per-type default arrays; a negative value returns with no defaults
		// written and no screen built, leaving the activity open.
		int position = WidgetProvider.getWidgetType(appWidgetManager, widgetId, this);
		if (position<0)  {
			return;
		}


		//store the default values the first time this widget is configured
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The per-id widget_configured flag makes defaults write once, so reopening never
		// overwrites the user's edits.
		boolean isWidgetConfigured = prefs.getBoolean("widget_configured"+widgetId, false);
		if (!isWidgetConfigured){
			Editor edit = prefs.edit();
			for(String prefName : prefKeys) {
				putDefaultPref(prefName, edit, widgetId, position);
			}
			edit.putBoolean("widget_configured"+widgetId, true);
			edit.commit();
		}

		// Built after the defaults are committed, so the preferences show the stored values.
		setPreferenceScreen(buildPreferenceScreen(widgetId));
		
		// The overridden setContentView puts widget_settings inside the toolbar frame, where
		// findViewById then finds the done button.
		setContentView(R.layout.widget_settings);
		final Button doneButton = (Button) findViewById(R.id.widgetSettingsDone);
		doneButton.setOnClickListener(new WidgetDoneListener(this, widgetId));				
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Every stop broadcasts ACTION_FORCE_WIDGET_UPDATE, so widgets can redraw with the changed
		// settings.
		Intent updateIntent = new Intent(WidgetProvider.ACTION_FORCE_WIDGET_UPDATE);
		sendBroadcast(updateIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppSettings.getInstance(this).removeListener(settingsListener);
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
