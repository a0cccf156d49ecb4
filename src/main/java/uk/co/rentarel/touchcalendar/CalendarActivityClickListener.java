/*
 * Forwards each click, whichever view fired it, to the held activity's handleClick method.
 */
package uk.co.rentarel.touchcalendar;

import android.view.View;

class CalendarActivityClickListener implements View.OnClickListener {

	final CalendarActivity activity;
	CalendarActivityClickListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleClick();
	}

}
