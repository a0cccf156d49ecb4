/*
 * Returns the smallest screen width in dp from the current configuration; lint's new-API warning
 * is suppressed for it.
 */
package uk.co.rentarel.touchcalendar;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("NewApi")
class ScreenSizeHelper {
	int getSmallestWidthDp(Context context) {
		return	context.getResources().getConfiguration().smallestScreenWidthDp;
	}
}
