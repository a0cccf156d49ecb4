package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.view.View;

/** The toolbar's navigation button leaves the settings screen. */
class ToolbarNavigationListener implements View.OnClickListener {
	final Activity activity;
	ToolbarNavigationListener(Activity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
