/*
 * When a hide animation ends, this takes the container out of layout and sets its scale back to 1
 * on both axes, so a later show does not start at the animated scale.
 */
package uk.co.rentarel.touchcalendar;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

class HideCallbackListener extends ViewPropertyAnimatorListenerAdapter {
	final CalendarActivity activity;
	HideCallbackListener(CalendarActivity a) {
		activity = a;
	}
    @Override
	public void onAnimationEnd(View view) {
	    activity.container.setVisibility(View.GONE);
	    ViewCompat.setScaleX(activity.container, 1);
	    ViewCompat.setScaleY(activity.container, 1);
	}
}
