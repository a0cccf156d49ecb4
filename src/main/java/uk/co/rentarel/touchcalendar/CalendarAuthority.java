/*
 * Picks the calendar provider authority, using the older name before Froyo, and builds the content
 * URI from it.
 */
package uk.co.rentarel.touchcalendar;

import android.net.Uri;
import android.os.Build;

public final class CalendarAuthority {
    public static final String authority = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
            ? "calendar" : "com.android.calendar";

    public static final Uri authorityUri = Uri.parse("content://" + CalendarAuthority.authority);
}
