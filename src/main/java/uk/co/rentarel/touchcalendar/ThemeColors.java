package uk.co.rentarel.touchcalendar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import uk.co.rentarel.touchcalendar.trial.R;

/**
 * Day background colours by theme: themes 0 to 4 are dark and 5 to 9 light, each in one of five
 * colours for today.
 */
final class ThemeColors {
	static final int TODAY = 0, WEEKDAY_EVEN_MONTH = 1, WEEKEND_EVEN_MONTH = 2, WEEKDAY_ODD_MONTH = 3, WEEKEND_ODD_MONTH = 4,
			TODAY_TRANSPARENT = 5, WEEKDAY_EVEN_MONTH_TRANSPARENT = 6, WEEKEND_EVEN_MONTH_TRANSPARENT = 7,
			WEEKDAY_ODD_MONTH_TRANSPARENT = 8, WEEKEND_ODD_MONTH_TRANSPARENT = 9;

	static final Set<Integer> DARK_THEMES = new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4));

	private static final int[][] TODAY_COLORS = {
		{ R.color.today_blue, R.color.today_blue_transparent },
		{ R.color.today_green, R.color.today_green_transparent },
		{ R.color.today_red, R.color.today_red_transparent },
		{ R.color.today_grey, R.color.today_grey_transparent },
		{ R.color.today_gold, R.color.today_gold_transparent },
	};
	private static final int[] DARK_DAYS = { R.color.dark_weekday_even, R.color.dark_weekend_even, R.color.dark_weekday_odd, R.color.dark_weekend_odd,
		R.color.dark_weekday_even_transparent, R.color.dark_weekend_even_transparent, R.color.dark_weekday_odd_transparent, R.color.dark_weekend_odd_transparent };
	private static final int[] LIGHT_DAYS = { R.color.light_weekday_even, R.color.light_weekend_even, R.color.light_weekday_odd, R.color.light_weekend_odd,
		R.color.light_weekday_even_transparent, R.color.light_weekend_even_transparent, R.color.light_weekday_odd_transparent, R.color.light_weekend_odd_transparent };

	/** Indexed [theme][kind]: colour resource ids. */
	static final int[][] DAY_COLORS = new int[10][10];
	static {
		for (int theme = 0; theme < 10; theme++) {
			int[] days = DARK_THEMES.contains(theme) ? DARK_DAYS : LIGHT_DAYS;
			int[] today = TODAY_COLORS[theme % 5];
			DAY_COLORS[theme] = new int[] { today[0], days[0], days[1], days[2], days[3], today[1], days[4], days[5], days[6], days[7] };
		}
	}
}
