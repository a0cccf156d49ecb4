/*
 * Holds the properties content URI under the shared authority and a two-element key/value column
 * array.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;

public class PropertiesContract {
	public static final Uri propertiesUri = Uri.parse("content://"+ CalendarAuthority.authority +"/properties");
	public static final String[] keyValueColumns = new String[] { "key", "value" };
}
