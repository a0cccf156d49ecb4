/*
 * Provides the content URI for attendee rows under the shared calendar authority.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;

public final class AttendeeContract implements AttendeeColumns {
		
	public static final Uri attendeesUri = Uri.parse("content://" + CalendarAuthority.authority + "/attendees");
	
}
