/*
 * Hides the activity's fragment container once the support fragment back stack is empty; it hears
 * every back stack change but acts only when no entries remain.
 */
package uk.co.rentarel.touchcalendar;

import android.support.v4.app.FragmentManager;
import android.util.Log;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {
	final CalendarActivity activity;
	final FragmentManager fragmentManager;
	BackStackListener(CalendarActivity a, FragmentManager m) {
		activity = a;
		fragmentManager = m;
	}
	@Override
	public void onBackStackChanged() {
		//fragment is off the back stack - hide container
		if(fragmentManager.getBackStackEntryCount() == 0) {
			Log.i("Touch Calendar: Calendar Activity", "onBackStackChanged hiding container");
			activity.hideContainer();
		}

	}

}
