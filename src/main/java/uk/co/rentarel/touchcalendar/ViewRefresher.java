/*
 * A Runnable that closes the left drawer of the activity's pager when it runs.
 */
package uk.co.rentarel.touchcalendar;

import android.view.Gravity;

class ViewRefresher implements Runnable {
	final CalendarActivity activity;
	ViewRefresher(CalendarActivity a) {
		activity = a;
	}
	@Override
	public void run() {
        activity.pager.closeDrawer(Gravity.LEFT);
	}
}
