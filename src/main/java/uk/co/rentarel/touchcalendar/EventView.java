/*
 * A text view for one event instance. A click goes through EventClickListener to openEvent, which
 * uses the id and the begin and end times set by the setters. The use_builtin_editing preference
 * decides whether the event URI goes to an external viewer activity or to CalendarActivity's own
 * popup.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.AttributeSet;
import android.widget.TextView;

public class EventView extends TextView {
	/**
	 * Before Froyo the calendar provider authority is "calendar"; from Froyo on it is
	 * "com.android.calendar".
	 */
	private static final String EVENTS_URI = "content://" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "calendar" : "com.android.calendar") + "/events";
	
	private long eventId;
	private long beginTime;
	private long endTime;
	
	public EventView(Context context) {
		super(context);
		init();
	}
	
	public EventView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}
	
	public EventView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}
	
	private void init() { 
		setOnClickListener(new EventClickListener(this));
	}
	
	final void openEvent() {
		Uri uri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Defaults to false, so the in-app popup is used unless the user turns this option on.
		boolean useBuiltInEditing = prefs.getBoolean("use_builtin_editing", false);
		if(useBuiltInEditing) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
			// With an Activity context it starts for a result with request code 2; any other
			// context fails the cast and falls back to a plain startActivity.
			try {
				Activity context = (Activity) getContext();
				context.startActivityForResult(intent, 2);
			} catch (ClassCastException e) {
				getContext().startActivity(intent);
			}
		} else {
			// This branch needs the context to be a CalendarActivity; any other host throws
			// ClassCastException here.
			CalendarActivity context = (CalendarActivity) getContext();
			final int[] xy = new int[2];
		    getLocationOnScreen(xy);
		    // The popup is anchored at the view's centre on screen; a view at left 100 with width
		    // 80 gives x = 140.
		    int x = xy[0] + getWidth() / 2;
		    int y = xy[1] + getHeight() / 2;
		    context.showEventPopup(uri, beginTime, endTime, x, y);
		}
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
}
