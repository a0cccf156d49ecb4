package uk.co.rentarel.touchcalendar;

/** One calendar as the lists show it. */
class CalendarInfo {
	int id;
	String name;
	int color;
	boolean selected;
}
