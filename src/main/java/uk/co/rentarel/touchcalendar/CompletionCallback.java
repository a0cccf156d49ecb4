/*
 * Runs when a task finishes: it clears the reloading flag, refreshes the views and, for some
 * tasks, signals the end of a batch.
 */
package uk.co.rentarel.touchcalendar;

class CompletionCallback implements Callback {
	final CalendarActivity activity;
	final int index;
	CompletionCallback(CalendarActivity a, int i) {
		activity = a;
		index = i;
	}
	@Override
	public void onFinished() {
        activity.reloading = false;
        activity.refreshViews();
        //every sixth task
        if (index % 6 == 5) {
        	activity.onBatchFinished();
        }
		
	}

}
