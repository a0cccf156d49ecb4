package uk.co.rentarel.touchcalendar;

import android.support.v4.view.dw;
import android.view.View;

class HideSecondaryListener extends dw {
	final CalendarActivity activity;	
	HideSecondaryListener(CalendarActivity a) {
		activity = a;
	}
    @Override
	public void b(View view) {
	    // Only secondaryContainer is hidden; the main container is left as it is.
	    activity.secondaryContainer.setVisibility(View.GONE);
	}
}
