package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/** Done reports the widget as configured to the widget host. */
class WidgetDoneListener implements View.OnClickListener {
	final Activity activity;
	final int widgetId;
	WidgetDoneListener(Activity a, int id) {
		activity = a;
		widgetId = id;
	}
	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
