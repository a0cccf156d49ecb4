/*
 * Queries event instances for a date range in the background and turns each one into EventView
 * widgets on the day views it spans. queryEvents builds a list of alternating day view and event
 * view entries. showEvents runs on the main thread, adds each event to its day and asks the
 * calendar for a new layout. The task removes itself from the activity's running task list whether
 * it finishes, fails or is cancelled.
 */
package uk.co.rentarel.touchcalendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.rentarel.touchcalendar.trial.R;

class LoadEventsTask extends AsyncTask<Time, Void, ArrayList> {
	final CalendarActivity activity;
	//remove task from the running task list
	private void unregister() {
		activity.runningTasks.remove(this);
	}
    /**
     * times[0] is the first day and times[1] the last day of the range, both inclusive, so at
     * least two elements are needed.
     */
    protected ArrayList queryEvents(Time... times) {
         publishProgress();
         //pairs of (day view, event view)
         ArrayList<View> displayList = new ArrayList<View>();
         Uri.Builder eventsUriBuilder = Uri.parse(CalendarActivity.instancesUri).buildUpon();
         long sDate = (times[0].toMillis(false));
         // Moving the last day on by one and taking off 1 ms makes the end the final millisecond
         // of the last day; for a last day of 10 March this gives 11 March 00:00 minus 1 ms. This
         // changes the caller's Time object in place.
         times[1].monthDay++;
         long eDate = (times[1].toMillis(false)-1);
         // The instances URI takes the begin and end millis as two appended path segments.
         ContentUris.appendId(eventsUriBuilder, sDate);
         ContentUris.appendId(eventsUriBuilder, eDate);
         ContentResolver cr = activity.getContentResolver();
         String selection = CalendarActivity.buildSelection(activity.calendarIds);
         Cursor dayCursor;
         try {
             // Rows are sorted by begin time, so each day gets its events in start order; the
             // projection order must match the column indexes read in the loop.
             dayCursor = cr.query(eventsUriBuilder.build(), 
                     new String[] { Instances.EVENT_ID, Instances.TITLE, Instances.BEGIN, 
                          Instances.END, Instances.EVENT_LOCATION, Instances.ALL_DAY, CalendarColorColumns.colorColumn }, 
                     selection, null, Instances.BEGIN + " asc");
         } catch (Exception e) {
        	 // Returning null here, not an empty list, makes showEvents show the query error
        	 // toast.
        	 return null;
         }
         if (dayCursor != null) {
             while (dayCursor.moveToNext()) {
                long sMillis = dayCursor.getLong(2);
                long id = dayCursor.getLong(0);
                String title = dayCursor.getString(1);
                long edMillis = dayCursor.getLong(3);
                String loc = dayCursor.getString(4);
                // ALL_DAY is read as text, and any value other than "0" counts as all-day.
                boolean  allDay = !(dayCursor.getString(5).equals("0"));
                int color = activity.getEventColor(dayCursor.getInt(6));
                
                if (title == null)
             	   title = activity.getString(R.string.no_title);
                long sDay, eDay;
                // All-day instances are stored in UTC, so begin and end go through Julian days
                // with offset 0 and back to local midnight; this stops the device's timezone from
                // moving them to a different day.
                if (allDay) {
                    Time temp = new Time();
                    temp.setJulianDay(Time.getJulianDay(sMillis, 0));
                    sDay = (temp.toMillis(false));
                    temp.setJulianDay(Time.getJulianDay(edMillis,0));
                    eDay = (temp.toMillis(false));
                } else {
              	   sDay = sMillis;
              	   eDay = edMillis;
                }
             	  
         	   	 // For timed events this is true only when begin equals end exactly, since sDay
         	   	 // and eDay are then the raw millis.
         	   	 boolean sameDay = (sDay == eDay);
                 // A null result from getDayViews skips the event, so nothing is drawn for it.
                 List<ViewGroup> drawnOnDates = activity.getDayViews(sDay, eDay, sDate, eDate);
                 if (drawnOnDates == null)
             	   continue;
                 String text = "";
                 // Timed events start with their formatted start time and a space.
                 if (!allDay)
             	   text += (CalendarActivity.formatTime(activity, sMillis) + " ");  
                 String label;
                 if (activity.showLocation()) {
                     // A non-breaking space after "@" keeps it on the same line as the place when
                     // the text wraps.
                     if (loc != null && !loc.equals("")) {
                         label = (title + " @\u00A0" + loc);
                     } else {
                    	 label = title;
                     }
                 } else {
                	 label = title;
                 }
                 
                 // dayNumber is the event's 1-based position among its drawn days. For a one-day timed
                 // event the text becomes "10:00 - 11:00 Title". On the last of several days it
                 // becomes "> 11:00 Title".
                 int dayNumber = 1;
                 for (ViewGroup drawnOnDate : drawnOnDates) {
                     // On a single drawn day dayNumber is also 1, so "- " joins the start and end
                     // times; on later days the text already starts with the ">" marker. With no
                     // end time format set, only the separator is added.
                     if (!allDay && activity.showEndTime() && 
                    		 dayNumber == drawnOnDates.size() && !sameDay) {
                         if (dayNumber == 1) 
                             text += "- ";
                         if (activity.endTimeFormat != null)
                             text += CalendarActivity.formatTime(activity, edMillis) + " ";              
                     }
                     EventView event = new EventView(activity); 
                     event.setText(text + label);
                     if (allDay) {
                    	 // All-day events draw contrasting text on a background tinted with the
                    	 // event colour, while timed events use the colour for the text itself.
                    	 event.setTextColor(activity.lightTheme ? Color.BLACK:Color.WHITE);
                          event.setBackgroundDrawable(activity.createAllDayBackground(color));
                    	 event.setPadding(2, 2, 2, 2);               
                     } else {
                    	 event.setTextColor(color);
                     }
                     event.setEventId(id);
                     event.setBeginTime(sMillis);
                     event.setEndTime(edMillis);
                     event.setLines(2);
                     event.setTextSize(activity.textSize);
                     event.setGravity(Gravity.CENTER_VERTICAL);  
                     // Day view and event view are added as a pair, and showEvents relies on this
                     // even/odd order.
                     displayList.add(drawnOnDate);
                     displayList.add(event);
                     //continuation days of a timed event get a ">" marker instead of the time
                     if (!allDay)
                    	 text = ">\u00A0";               
                     dayNumber++;
                 }
             }
             dayCursor.close();
         }
         return displayList;
    }
     /**
      * Views are attached only here because this runs on the main thread, and the background
      * thread must not touch the view hierarchy.
      */
     protected void showEvents(ArrayList displayList) {
    	 if (displayList == null) {
    		 Toast.makeText(activity, activity.getString(R.string.error_querying_calendar), 
 	            	Toast.LENGTH_LONG).show();
    		 this.unregister();
    	 } else {
	         int count = displayList.size();
	         // Steps through the list two at a time, for example entries 0 and 1, then 2 and 3.
	         for(int i=0; i<count; i = i + 2) {
	        	 ViewGroup dayView = (ViewGroup)displayList.get(i);
	        	 dayView.addView((View)displayList.get(i + 1));
	         }
	         activity.calendarView.requestLayout();
	         this.unregister();
    	 }
     }
	LoadEventsTask(CalendarActivity a) {
		activity = a;
	}
	@Override
	protected ArrayList doInBackground(Time... times) {		
		return queryEvents(times);
	}
	@Override
	protected void onCancelled() {
		// Cancellation skips onPostExecute, so the task must unregister here as well.
		super.onCancelled();
		this.unregister();
	}
	@Override
	protected void onPostExecute(ArrayList result) {
		showEvents(result);
	}
}
