package uk.co.rentarel.touchcalendar;

/**
 * Holds no state; each run forwards to the activity's pager.
 */
class ViewRefresher implements Runnable {
	final CalendarActivity activity;
	ViewRefresher(CalendarActivity a) {
		activity = a;
	}
	@Override
	public void run() {
        activity.pager.closeDrawer(3);
	}
}
