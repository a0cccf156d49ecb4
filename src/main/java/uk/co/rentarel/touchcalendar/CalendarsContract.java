/*
 * Supplies the calendars content URI and a display-name column name, chosen by platform level when
 * the class loads.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;
import android.os.Build;

public class CalendarsContract implements CalendarColorColumns {

	public static final Uri calendarsUri = Uri.parse("content://" + CalendarAuthority.authority + "/calendars");
	
	public static final String displayNameColumn = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)? "displayName" : "calendar_displayName";
	/**
	 * Holds the same string as displayNameColumn, so both name one column.
	 */
	public static final String displayNameColumnAlias = displayNameColumn;	
	
}
