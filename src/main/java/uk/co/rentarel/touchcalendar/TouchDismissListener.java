/*
 * Any touch on the view pops the whole support fragment back stack and consumes the event, so the
 * touch goes no further.
 */
package uk.co.rentarel.touchcalendar;

import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
	final CalendarActivity activity;
	TouchDismissListener(CalendarActivity a) {
		activity = a;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		return true;
	}
}
