package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** Redraws the widgets as soon as a setting changes. */
class WidgetSettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final Context context;
	WidgetSettingsListener(Context c) {
		context = c.getApplicationContext();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		context.sendBroadcast(new Intent(WidgetProvider.ACTION_FORCE_WIDGET_UPDATE));
	}
}
