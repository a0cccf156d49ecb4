package uk.co.rentarel.touchcalendar;

import android.graphics.Color;

final class ColorUtils {
	/**
	 * Makes a provider colour opaque (older calendars store it without alpha) and, on a dark
	 * theme, halfway lighter so that it stays readable.
	 */
	static int getDisplayColor(int color, boolean darkTheme) {
		color |= 0xFF000000;
		if (!darkTheme)
			return color;
		return Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
	}
}
