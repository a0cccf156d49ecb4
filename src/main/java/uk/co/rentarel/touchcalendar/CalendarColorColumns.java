package uk.co.rentarel.touchcalendar;

import android.os.Build;

public interface CalendarColorColumns {
	/** The calendar colour column was renamed at API 14. */
	String colorColumn = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? "color" : "calendar_color";
}
