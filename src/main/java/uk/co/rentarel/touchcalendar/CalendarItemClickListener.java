package uk.co.rentarel.touchcalendar;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a calendar toggles it and saves the choice at once. */
class CalendarItemClickListener implements AdapterView.OnItemClickListener {
	final SelectCalendarsFragment fragment;
	CalendarItemClickListener(SelectCalendarsFragment f) {
		fragment = f;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CalendarInfo calendar = (CalendarInfo) fragment.calendars.get(position);
		calendar.selected = !calendar.selected;
		fragment.adapter.notifyDataSetChanged();
		fragment.saveSelectedCalendars();
	}
}
