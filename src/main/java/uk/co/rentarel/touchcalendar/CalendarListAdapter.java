package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import uk.co.rentarel.touchcalendar.trial.R;

/** Shows each calendar in its colour, ticked when it is shown. */
class CalendarListAdapter extends BaseAdapter {
	final List calendars;
	final Context context;
	CalendarListAdapter(List calendars, Context context) {
		this.calendars = calendars;
		this.context = context;
	}
	@Override
	public int getCount() {
		return calendars.size();
	}
	@Override
	public Object getItem(int position) {
		return calendars.get(position);
	}
	@Override
	public long getItemId(int position) {
		return ((CalendarInfo) calendars.get(position)).id;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.calendar_list_item, parent, false);
		CalendarInfo calendar = (CalendarInfo) calendars.get(position);
		view.findViewById(R.id.calendarColor).setBackgroundColor(calendar.color);
		((TextView) view.findViewById(R.id.calendarName)).setText(calendar.name);
		((CheckBox) view.findViewById(R.id.calendarSelected)).setChecked(calendar.selected);
		return view;
	}
}
