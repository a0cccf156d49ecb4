/*
 * Sets the activity's container to GONE when a view property animation ends; this takes it out of
 * layout but leaves its scale unchanged.
 */
package uk.co.rentarel.touchcalendar;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

class HideOnCloseListener extends ViewPropertyAnimatorListenerAdapter {
	final CalendarActivity activity;
	HideOnCloseListener(CalendarActivity a) {
		activity = a;
	}
    @Override
	public void onAnimationEnd(View view) {
	    activity.container.setVisibility(View.GONE);
	}
}
