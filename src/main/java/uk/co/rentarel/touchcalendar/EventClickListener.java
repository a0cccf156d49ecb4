package uk.co.rentarel.touchcalendar;

import android.view.View;

class EventClickListener implements View.OnClickListener {
	final EventView view;
	EventClickListener(EventView v) {
		view = v;
	}
	@Override
	public void onClick(View v) {
		view.openEvent();
	}
}
