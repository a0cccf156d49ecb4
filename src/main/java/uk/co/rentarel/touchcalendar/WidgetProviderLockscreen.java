/*
 * Lockscreen widget provider that keeps the base class's week count only when the widget reports a
 * minimum height of at least 200. Shorter widgets show two weeks.
 */
package uk.co.rentarel.touchcalendar;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

public class WidgetProviderLockscreen extends WidgetProvider {

	/**Returns true if the lockscreen widget's minimum height is at least 200*/
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isTallEnough(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        // With no options bundle the height counts as unlimited, so the base class decides.
        int minHeight = Integer.MAX_VALUE;	//stays at max value if no widget options are available
        Bundle extras = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (extras != null) {
    		// A bundle without the min-height key gives 0, so the widget counts as short.
    		minHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }
	    if (minHeight >= 200){
     	   return true;
        }
	    return false;
    }
	
	
	@Override
	 public int getNumWeeks(AppWidgetManager appWidgetManager, int appWidgetId, int position, Context context, SharedPreferences prefs) {
		if (isTallEnough(appWidgetManager, appWidgetId, context)){
			return super.getNumWeeks(appWidgetManager, appWidgetId, position,context,prefs );
		} else {
			return 2;
		}
	 }
	
}
