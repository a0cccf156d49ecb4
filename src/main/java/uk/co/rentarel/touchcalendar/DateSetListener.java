/*
 * Turns the date chosen in a date picker dialog into a Time and moves the calendar to it.
 */
package uk.co.rentarel.touchcalendar;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final CalendarActivity activity;
	DateSetListener(CalendarActivity a) {
		activity = a;
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        Time theTime = new Time();
        // Time.set takes day, month, year in that order, and the month stays zero-based as the
        // picker gives it.
        theTime.set(dayOfMonth, monthOfYear, year);
        activity.goToDate(theTime)  ;
    }
}
