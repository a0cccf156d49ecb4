package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.view.View;

class HelpDoneListener implements View.OnClickListener {
	final Activity activity;
	HelpDoneListener(Activity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
