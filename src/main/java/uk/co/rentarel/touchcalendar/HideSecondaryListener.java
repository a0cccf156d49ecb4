/*
 * Sets the activity's secondary container to GONE at the end of a view property animation, taking
 * it out of layout.
 */
package uk.co.rentarel.touchcalendar;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

class HideSecondaryListener extends ViewPropertyAnimatorListenerAdapter {
	final CalendarActivity activity;	
	HideSecondaryListener(CalendarActivity a) {
		activity = a;
	}
    @Override
	public void onAnimationEnd(View view) {
	    activity.secondaryContainer.setVisibility(View.GONE);
	}
}
