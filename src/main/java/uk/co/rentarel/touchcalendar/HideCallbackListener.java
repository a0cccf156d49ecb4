package uk.co.rentarel.touchcalendar;

import android.support.v4.view.bk;
import android.support.v4.view.dw;
import android.view.View;

class HideCallbackListener extends dw {
	final CalendarActivity activity;
	HideCallbackListener(CalendarActivity a) {
		activity = a;
	}
    @Override
	public void b(View view) {
	    // GONE removes the container from layout as well as hiding it.
	    activity.container.setVisibility(View.GONE);
	    bk.d(activity.container, 1);
	    bk.e(activity.container, 1);
	}
}
