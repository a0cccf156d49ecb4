package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings kept in the default preferences. Only a paid purchase sets the upgrade state.
 */
public class AppSettings {
	private static AppSettings instance;
	private final Context context;
	private final SharedPreferences prefs;
	/** SharedPreferences holds its listeners weakly, so they are kept here. */
	private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

	private AppSettings(Context c) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new AppSettings(context.getApplicationContext());
		return instance;
	}

	/** 1 once the full version has been bought, 0 for the trial. */
	public int getUpgradeStatus() {
		return prefs.getInt("upgrade_status", 0);
	}

	public void setUpgradeState(int state) {
		prefs.edit().putInt("upgrade_status", state).commit();
	}

	public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		listeners.add(listener);
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		listeners.remove(listener);
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
