/*
 * Makes the activity's container invisible when an animation ends, so it keeps its layout space
 * instead of leaving the layout.
 */
package uk.co.rentarel.touchcalendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter {
	final CalendarActivity activity;
	HideAnimatorListener(CalendarActivity a) {
		activity = a;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.container.setVisibility(View.INVISIBLE);
	}	
}
