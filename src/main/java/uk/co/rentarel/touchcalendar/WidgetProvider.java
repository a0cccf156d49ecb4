/*
 * Draws a month-style calendar grid into home-screen and lockscreen app widgets using RemoteViews.
 * Every entry point ends in updateWidgets, which calls updateWidget once per widget id: onUpdate,
 * onAppWidgetOptionsChanged, and two custom broadcasts handled in onReceive. updateWidget reads
 * that widget's preferences and builds a WeekGrid from today's date. It then fills one RemoteViews
 * with weekday headers, cell backgrounds, day numbers, events queried from the calendar instances
 * provider, and tap intents, and pushes it with a single updateAppWidget call. The static ID
 * tables map (row, column, slot) positions to layout view IDs, and the field upgraded must be set
 * by onReceive before any update runs. Without it, updateWidget shows the disabled layout.
 */
package uk.co.rentarel.touchcalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.rentarel.touchcalendar.android.calendar.EditEventActivity;
import uk.co.rentarel.touchcalendar.trial.R;

/**
 * The one instance field, upgraded, is refreshed on every onReceive, so widget state is otherwise
 * rebuilt entirely from preferences on each update.
 */
public class WidgetProvider extends AppWidgetProvider {
	
	//Returns the index of the widget's label in labelIds (0 for lockscreen), or -1 if not found
	public static int getWidgetType(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
		// getAppWidgetInfo returns null for an id with no bound provider, so this guard avoids a
		// NullPointerException on the next line. The label is then matched against the localized
		// strings in labelIds order. For example, a label equal to widget_4x2_label yields 2, and
		// -1 is passed on to the preference helpers as the widget type.
		if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) return -1;
		String label = appWidgetManager.getAppWidgetInfo(appWidgetId).label;
		if (label == null) return -1;
		for (int i=0; i<labelIds.length; i++) { if (label.equals(context.getString(labelIds[i]))) return i; }
		return -1;
	}	
	
	/**
	 * The stored string is inserted verbatim between the parentheses of an SQL selection, so it is
	 * expected to be a comma-separated list of calendar ids: "3,7" becomes "calendar_id in (3,7)".
	 * An empty value gives a null selection, which applies no calendar filter at all.
	 */
	private String getSelectedCalendars(SharedPreferences prefs, int widgetId) {
		String storedvalue = prefs.getString("selectedcalendars" + widgetId, "");
		if (storedvalue.length() == 0) return null;
		return "calendar_id in (" + storedvalue + ")";
		
	}
	
	//Returns current weekday
	int getTodayWeekDay() {
		// Time.weekDay counts 0 for Sunday through 6 for Saturday, matching the firstDay numbering
		// used for the header and grid.
		Time today = new Time();
    	today.setToNow();
    	return today.weekDay;
	}
	
    /**
     * Column-indexed weekday header views; setWeekdayHeaders writes all seven on every update.
     */
    private static int[] headerTextIds =
    {
    	R.id.widgetheadertext_0,
    	R.id.widgetheadertext_1,
    	R.id.widgetheadertext_2,
    	R.id.widgetheadertext_3,
    	R.id.widgetheadertext_4,
    	R.id.widgetheadertext_5,
    	R.id.widgetheadertext_6,
    };
    
    /**
     * Indexed [week row][column] with six rows, the most any layout in weekLayouts has. Only rows
     * below weekGrid.getWeekCount() are written, so smaller layouts never touch the later rows.
     */
    private static int[][] cellHeaderTextIds = 
    {
    	{
        	R.id.widgetcellheadertext_0_0,
        	R.id.widgetcellheadertext_0_1,
        	R.id.widgetcellheadertext_0_2,
        	R.id.widgetcellheadertext_0_3,
        	R.id.widgetcellheadertext_0_4,
        	R.id.widgetcellheadertext_0_5,
        	R.id.widgetcellheadertext_0_6,
    	},
    	{
        	R.id.widgetcellheadertext_1_0,
        	R.id.widgetcellheadertext_1_1,
        	R.id.widgetcellheadertext_1_2,
        	R.id.widgetcellheadertext_1_3,
        	R.id.widgetcellheadertext_1_4,
        	R.id.widgetcellheadertext_1_5,
        	R.id.widgetcellheadertext_1_6,
        },
    	{
        	R.id.widgetcellheadertext_2_0,
        	R.id.widgetcellheadertext_2_1,
        	R.id.widgetcellheadertext_2_2,
        	R.id.widgetcellheadertext_2_3,
        	R.id.widgetcellheadertext_2_4,
        	R.id.widgetcellheadertext_2_5,
        	R.id.widgetcellheadertext_2_6,
        },
    	{
        	R.id.widgetcellheadertext_3_0,
        	R.id.widgetcellheadertext_3_1,
        	R.id.widgetcellheadertext_3_2,
        	R.id.widgetcellheadertext_3_3,
        	R.id.widgetcellheadertext_3_4,
        	R.id.widgetcellheadertext_3_5,
        	R.id.widgetcellheadertext_3_6,
        },
    	{
        	R.id.widgetcellheadertext_4_0,
        	R.id.widgetcellheadertext_4_1,
        	R.id.widgetcellheadertext_4_2,
        	R.id.widgetcellheadertext_4_3,
        	R.id.widgetcellheadertext_4_4,
        	R.id.widgetcellheadertext_4_5,
        	R.id.widgetcellheadertext_4_6,
        },
    	{
        	R.id.widgetcellheadertext_5_0,
        	R.id.widgetcellheadertext_5_1,
        	R.id.widgetcellheadertext_5_2,
        	R.id.widgetcellheadertext_5_3,
        	R.id.widgetcellheadertext_5_4,
        	R.id.widgetcellheadertext_5_5,
        	R.id.widgetcellheadertext_5_6,
        }
    };
    
    /**
     * Clickable container per cell, indexed [row][column]; setClickIntents attaches one
     * PendingIntent to each visible cell.
     */
    private static int[][] cellIds = 
    {
    	{
        	R.id.widgetcell_0_0,
        	R.id.widgetcell_0_1,
        	R.id.widgetcell_0_2,
        	R.id.widgetcell_0_3,
        	R.id.widgetcell_0_4,
        	R.id.widgetcell_0_5,
        	R.id.widgetcell_0_6,
    	},
    	{
        	R.id.widgetcell_1_0,
        	R.id.widgetcell_1_1,
        	R.id.widgetcell_1_2,
        	R.id.widgetcell_1_3,
        	R.id.widgetcell_1_4,
        	R.id.widgetcell_1_5,
        	R.id.widgetcell_1_6,
        },
    	{
        	R.id.widgetcell_2_0,
        	R.id.widgetcell_2_1,
        	R.id.widgetcell_2_2,
        	R.id.widgetcell_2_3,
        	R.id.widgetcell_2_4,
        	R.id.widgetcell_2_5,
        	R.id.widgetcell_2_6,
        },
    	{
        	R.id.widgetcell_3_0,
        	R.id.widgetcell_3_1,
        	R.id.widgetcell_3_2,
        	R.id.widgetcell_3_3,
        	R.id.widgetcell_3_4,
        	R.id.widgetcell_3_5,
        	R.id.widgetcell_3_6,
        },
    	{
        	R.id.widgetcell_4_0,
        	R.id.widgetcell_4_1,
        	R.id.widgetcell_4_2,
        	R.id.widgetcell_4_3,
        	R.id.widgetcell_4_4,
        	R.id.widgetcell_4_5,
        	R.id.widgetcell_4_6,
        },
    	{
        	R.id.widgetcell_5_0,
        	R.id.widgetcell_5_1,
        	R.id.widgetcell_5_2,
        	R.id.widgetcell_5_3,
        	R.id.widgetcell_5_4,
        	R.id.widgetcell_5_5,
        	R.id.widgetcell_5_6,
        }
    };
    
    /**
     * Background image per cell, indexed [row][column]; setDayBackgrounds sets a colour resource
     * on each.
     */
    private static int[][] cellImageIds = 
    {
    	{
    		R.id.widgetcellimageview_0_0,
    		R.id.widgetcellimageview_0_1,
    		R.id.widgetcellimageview_0_2,
    		R.id.widgetcellimageview_0_3,
    		R.id.widgetcellimageview_0_4,
    		R.id.widgetcellimageview_0_5,
    		R.id.widgetcellimageview_0_6,
    		}, 
    	{
			R.id.widgetcellimageview_1_0,
			R.id.widgetcellimageview_1_1,
			R.id.widgetcellimageview_1_2,
			R.id.widgetcellimageview_1_3,
			R.id.widgetcellimageview_1_4,
			R.id.widgetcellimageview_1_5,
			R.id.widgetcellimageview_1_6,
			},
    	{
			R.id.widgetcellimageview_2_0,
			R.id.widgetcellimageview_2_1,
			R.id.widgetcellimageview_2_2,
			R.id.widgetcellimageview_2_3,
			R.id.widgetcellimageview_2_4,
			R.id.widgetcellimageview_2_5,
			R.id.widgetcellimageview_2_6,
			},
    	{
			R.id.widgetcellimageview_3_0,
			R.id.widgetcellimageview_3_1,
			R.id.widgetcellimageview_3_2,
			R.id.widgetcellimageview_3_3,
			R.id.widgetcellimageview_3_4,
			R.id.widgetcellimageview_3_5,
			R.id.widgetcellimageview_3_6,
			},
    	{
			R.id.widgetcellimageview_4_0,
			R.id.widgetcellimageview_4_1,
			R.id.widgetcellimageview_4_2,
			R.id.widgetcellimageview_4_3,
			R.id.widgetcellimageview_4_4,
			R.id.widgetcellimageview_4_5,
			R.id.widgetcellimageview_4_6,
			},
    	{
			R.id.widgetcellimageview_5_0,
			R.id.widgetcellimageview_5_1,
			R.id.widgetcellimageview_5_2,
			R.id.widgetcellimageview_5_3,
			R.id.widgetcellimageview_5_4,
			R.id.widgetcellimageview_5_5,
			R.id.widgetcellimageview_5_6,
			},
    }; 	

    /**
     * Event text slots indexed [row][column][slot], eight per cell. Slots are handed out in order
     * by getEventTextId and any left over are blanked at the end of setEvents.
     */
    private static int[][][] eventTextIds = 
    {
    	{
    		{
        		R.id.widgettext_0_0_0, R.id.widgettext_0_0_1, R.id.widgettext_0_0_2, R.id.widgettext_0_0_3, R.id.widgettext_0_0_4,R.id.widgettext_0_0_5,R.id.widgettext_0_0_6, R.id.widgettext_0_0_7,
    		},
    		{
            	R.id.widgettext_0_1_0, R.id.widgettext_0_1_1, R.id.widgettext_0_1_2, R.id.widgettext_0_1_3,R.id.widgettext_0_1_4,R.id.widgettext_0_1_5,R.id.widgettext_0_1_6, R.id.widgettext_0_1_7,
            },
            {
            	R.id.widgettext_0_2_0, R.id.widgettext_0_2_1, R.id.widgettext_0_2_2, R.id.widgettext_0_2_3, R.id.widgettext_0_2_4,R.id.widgettext_0_2_5,R.id.widgettext_0_2_6, R.id.widgettext_0_2_7,
            },
            {
            	R.id.widgettext_0_3_0, R.id.widgettext_0_3_1, R.id.widgettext_0_3_2, R.id.widgettext_0_3_3, R.id.widgettext_0_3_4,R.id.widgettext_0_3_5,R.id.widgettext_0_3_6, R.id.widgettext_0_3_7,
            },
            {
            	R.id.widgettext_0_4_0, R.id.widgettext_0_4_1, R.id.widgettext_0_4_2, R.id.widgettext_0_4_3, R.id.widgettext_0_4_4,R.id.widgettext_0_4_5,R.id.widgettext_0_4_6, R.id.widgettext_0_4_7,
            },
            {
            	R.id.widgettext_0_5_0, R.id.widgettext_0_5_1, R.id.widgettext_0_5_2, R.id.widgettext_0_5_3, R.id.widgettext_0_5_4,R.id.widgettext_0_5_5,R.id.widgettext_0_5_6, R.id.widgettext_0_5_7,
            },
            {
            	R.id.widgettext_0_6_0, R.id.widgettext_0_6_1, R.id.widgettext_0_6_2, R.id.widgettext_0_6_3, R.id.widgettext_0_6_4,R.id.widgettext_0_6_5,R.id.widgettext_0_6_6, R.id.widgettext_0_6_7,
            }
        },
        {
    		{
        		R.id.widgettext_1_0_0, R.id.widgettext_1_0_1, R.id.widgettext_1_0_2, R.id.widgettext_1_0_3, R.id.widgettext_1_0_4,R.id.widgettext_1_0_5,R.id.widgettext_1_0_6, R.id.widgettext_1_0_7,
    		},
    		{
            	R.id.widgettext_1_1_0, R.id.widgettext_1_1_1, R.id.widgettext_1_1_2, R.id.widgettext_1_1_3,R.id.widgettext_1_1_4,R.id.widgettext_1_1_5,R.id.widgettext_1_1_6, R.id.widgettext_1_1_7,
            },
            {
            	R.id.widgettext_1_2_0, R.id.widgettext_1_2_1, R.id.widgettext_1_2_2, R.id.widgettext_1_2_3, R.id.widgettext_1_2_4,R.id.widgettext_1_2_5,R.id.widgettext_1_2_6, R.id.widgettext_1_2_7,
            },
            {
            	R.id.widgettext_1_3_0, R.id.widgettext_1_3_1, R.id.widgettext_1_3_2, R.id.widgettext_1_3_3, R.id.widgettext_1_3_4,R.id.widgettext_1_3_5,R.id.widgettext_1_3_6, R.id.widgettext_1_3_7,
            },
            {
            	R.id.widgettext_1_4_0, R.id.widgettext_1_4_1, R.id.widgettext_1_4_2, R.id.widgettext_1_4_3, R.id.widgettext_1_4_4,R.id.widgettext_1_4_5,R.id.widgettext_1_4_6, R.id.widgettext_1_4_7,
            },
            {
            	R.id.widgettext_1_5_0, R.id.widgettext_1_5_1, R.id.widgettext_1_5_2, R.id.widgettext_1_5_3, R.id.widgettext_1_5_4,R.id.widgettext_1_5_5,R.id.widgettext_1_5_6, R.id.widgettext_1_5_7,
            },
            {
            	R.id.widgettext_1_6_0, R.id.widgettext_1_6_1, R.id.widgettext_1_6_2, R.id.widgettext_1_6_3, R.id.widgettext_1_6_4,R.id.widgettext_1_6_5,R.id.widgettext_1_6_6, R.id.widgettext_1_6_7,
            }
        },
    	{
    		{
        		R.id.widgettext_2_0_0, R.id.widgettext_2_0_1, R.id.widgettext_2_0_2, R.id.widgettext_2_0_3, R.id.widgettext_2_0_4,R.id.widgettext_2_0_5,R.id.widgettext_2_0_6, R.id.widgettext_2_0_7,
    		},
    		{
            	R.id.widgettext_2_1_0, R.id.widgettext_2_1_1, R.id.widgettext_2_1_2, R.id.widgettext_2_1_3,R.id.widgettext_2_1_4,R.id.widgettext_2_1_5,R.id.widgettext_2_1_6, R.id.widgettext_2_1_7,
            },
            {
            	R.id.widgettext_2_2_0, R.id.widgettext_2_2_1, R.id.widgettext_2_2_2, R.id.widgettext_2_2_3, R.id.widgettext_2_2_4,R.id.widgettext_2_2_5,R.id.widgettext_2_2_6, R.id.widgettext_2_2_7,
            },
            {
            	R.id.widgettext_2_3_0, R.id.widgettext_2_3_1, R.id.widgettext_2_3_2, R.id.widgettext_2_3_3, R.id.widgettext_2_3_4,R.id.widgettext_2_3_5,R.id.widgettext_2_3_6, R.id.widgettext_2_3_7,
            },
            {
            	R.id.widgettext_2_4_0, R.id.widgettext_2_4_1, R.id.widgettext_2_4_2, R.id.widgettext_2_4_3, R.id.widgettext_2_4_4,R.id.widgettext_2_4_5,R.id.widgettext_2_4_6, R.id.widgettext_2_4_7,
            },
            {
            	R.id.widgettext_2_5_0, R.id.widgettext_2_5_1, R.id.widgettext_2_5_2, R.id.widgettext_2_5_3, R.id.widgettext_2_5_4,R.id.widgettext_2_5_5,R.id.widgettext_2_5_6, R.id.widgettext_2_5_7,
            },
            {
            	R.id.widgettext_2_6_0, R.id.widgettext_2_6_1, R.id.widgettext_2_6_2, R.id.widgettext_2_6_3, R.id.widgettext_2_6_4,R.id.widgettext_2_6_5,R.id.widgettext_2_6_6, R.id.widgettext_2_6_7,
            }
        },
    	{
    		{
        		R.id.widgettext_3_0_0, R.id.widgettext_3_0_1, R.id.widgettext_3_0_2, R.id.widgettext_3_0_3, R.id.widgettext_3_0_4,R.id.widgettext_3_0_5,R.id.widgettext_3_0_6, R.id.widgettext_3_0_7,
    		},
    		{
            	R.id.widgettext_3_1_0, R.id.widgettext_3_1_1, R.id.widgettext_3_1_2, R.id.widgettext_3_1_3,R.id.widgettext_3_1_4,R.id.widgettext_3_1_5,R.id.widgettext_3_1_6, R.id.widgettext_3_1_7,
            },
            {
            	R.id.widgettext_3_2_0, R.id.widgettext_3_2_1, R.id.widgettext_3_2_2, R.id.widgettext_3_2_3, R.id.widgettext_3_2_4,R.id.widgettext_3_2_5,R.id.widgettext_3_2_6, R.id.widgettext_3_2_7,
            },
            {
            	R.id.widgettext_3_3_0, R.id.widgettext_3_3_1, R.id.widgettext_3_3_2, R.id.widgettext_3_3_3, R.id.widgettext_3_3_4,R.id.widgettext_3_3_5,R.id.widgettext_3_3_6, R.id.widgettext_3_3_7,
            },
            {
            	R.id.widgettext_3_4_0, R.id.widgettext_3_4_1, R.id.widgettext_3_4_2, R.id.widgettext_3_4_3, R.id.widgettext_3_4_4,R.id.widgettext_3_4_5,R.id.widgettext_3_4_6, R.id.widgettext_3_4_7,
            },
            {
            	R.id.widgettext_3_5_0, R.id.widgettext_3_5_1, R.id.widgettext_3_5_2, R.id.widgettext_3_5_3, R.id.widgettext_3_5_4,R.id.widgettext_3_5_5,R.id.widgettext_3_5_6, R.id.widgettext_3_5_7,
            },
            {
            	R.id.widgettext_3_6_0, R.id.widgettext_3_6_1, R.id.widgettext_3_6_2, R.id.widgettext_3_6_3, R.id.widgettext_3_6_4,R.id.widgettext_3_6_5,R.id.widgettext_3_6_6, R.id.widgettext_3_6_7,
            }
        },
    	{
    		{
        		R.id.widgettext_4_0_0, R.id.widgettext_4_0_1, R.id.widgettext_4_0_2, R.id.widgettext_4_0_3, R.id.widgettext_4_0_4,R.id.widgettext_4_0_5,R.id.widgettext_4_0_6, R.id.widgettext_4_0_7,
    		},
    		{
            	R.id.widgettext_4_1_0, R.id.widgettext_4_1_1, R.id.widgettext_4_1_2, R.id.widgettext_4_1_3,R.id.widgettext_4_1_4,R.id.widgettext_4_1_5,R.id.widgettext_4_1_6, R.id.widgettext_4_1_7,
            },
            {
            	R.id.widgettext_4_2_0, R.id.widgettext_4_2_1, R.id.widgettext_4_2_2, R.id.widgettext_4_2_3, R.id.widgettext_4_2_4,R.id.widgettext_4_2_5,R.id.widgettext_4_2_6, R.id.widgettext_4_2_7,
            },
            {
            	R.id.widgettext_4_3_0, R.id.widgettext_4_3_1, R.id.widgettext_4_3_2, R.id.widgettext_4_3_3, R.id.widgettext_4_3_4,R.id.widgettext_4_3_5,R.id.widgettext_4_3_6, R.id.widgettext_4_3_7,
            },
            {
            	R.id.widgettext_4_4_0, R.id.widgettext_4_4_1, R.id.widgettext_4_4_2, R.id.widgettext_4_4_3, R.id.widgettext_4_4_4,R.id.widgettext_4_4_5,R.id.widgettext_4_4_6, R.id.widgettext_4_4_7,
            },
            {
            	R.id.widgettext_4_5_0, R.id.widgettext_4_5_1, R.id.widgettext_4_5_2, R.id.widgettext_4_5_3, R.id.widgettext_4_5_4,R.id.widgettext_4_5_5,R.id.widgettext_4_5_6, R.id.widgettext_4_5_7,
            },
            {
            	R.id.widgettext_4_6_0, R.id.widgettext_4_6_1, R.id.widgettext_4_6_2, R.id.widgettext_4_6_3, R.id.widgettext_4_6_4,R.id.widgettext_4_6_5,R.id.widgettext_4_6_6, R.id.widgettext_4_6_7,
            }
        },
    	{
    		{
        		R.id.widgettext_5_0_0, R.id.widgettext_5_0_1, R.id.widgettext_5_0_2, R.id.widgettext_5_0_3, R.id.widgettext_5_0_4,R.id.widgettext_5_0_5,R.id.widgettext_5_0_6, R.id.widgettext_5_0_7,
    		},
    		{
            	R.id.widgettext_5_1_0, R.id.widgettext_5_1_1, R.id.widgettext_5_1_2, R.id.widgettext_5_1_3,R.id.widgettext_5_1_4,R.id.widgettext_5_1_5,R.id.widgettext_5_1_6, R.id.widgettext_5_1_7,
            },
            {
            	R.id.widgettext_5_2_0, R.id.widgettext_5_2_1, R.id.widgettext_5_2_2, R.id.widgettext_5_2_3, R.id.widgettext_5_2_4,R.id.widgettext_5_2_5,R.id.widgettext_5_2_6, R.id.widgettext_5_2_7,
            },
            {
            	R.id.widgettext_5_3_0, R.id.widgettext_5_3_1, R.id.widgettext_5_3_2, R.id.widgettext_5_3_3, R.id.widgettext_5_3_4,R.id.widgettext_5_3_5,R.id.widgettext_5_3_6, R.id.widgettext_5_3_7,
            },
            {
            	R.id.widgettext_5_4_0, R.id.widgettext_5_4_1, R.id.widgettext_5_4_2, R.id.widgettext_5_4_3, R.id.widgettext_5_4_4,R.id.widgettext_5_4_5,R.id.widgettext_5_4_6, R.id.widgettext_5_4_7,
            },
            {
            	R.id.widgettext_5_5_0, R.id.widgettext_5_5_1, R.id.widgettext_5_5_2, R.id.widgettext_5_5_3, R.id.widgettext_5_5_4,R.id.widgettext_5_5_5,R.id.widgettext_5_5_6, R.id.widgettext_5_5_7,
            },
            {
            	R.id.widgettext_5_6_0, R.id.widgettext_5_6_1, R.id.widgettext_5_6_2, R.id.widgettext_5_6_3, R.id.widgettext_5_6_4,R.id.widgettext_5_6_5,R.id.widgettext_5_6_6, R.id.widgettext_5_6_7,
            }
        }
    };
    
    //Maximum number of events that can be shown within one calendar cell
    private static final int maxEventsPerCell = eventTextIds[0][0].length; //8
    
    //Returns the view ID for a TextView in which to display event details in the week grid
    Integer getEventTextId(int eventnumber, WeekGrid weekGrid, int[][] eventviewsthisrowcol)
    {
    	// eventnumber is a linear day index across the grid. With two weeks the valid range is 0
    	// to 13, and anything outside returns null so the caller drops that day.
    	if (eventnumber < 0 || eventnumber > weekGrid.getWeekCount() * 7  - 1) return null;
    	int row = weekGrid.getRow(eventnumber);
    	int col = weekGrid.getColumn(eventnumber);
    	
    	// The per-cell counter is shared with setEvents. Once a cell holds maxEventsPerCell
    	// events, further events for that day are dropped by returning null.
    	if (eventviewsthisrowcol[row][col] >= maxEventsPerCell) return null;
    	// The counter is incremented before the lookup, so the slot returned is the one just
    	// claimed. A counter at 0 becomes 1 and yields slot index 0.
    	eventviewsthisrowcol[row][col]++;
    	return eventTextIds[row][col][eventviewsthisrowcol[row][col] - 1];
    }
    
	//Wrapper for getEventViews() which truncates start and end times to visible calendar period
	List getEventViewsClamped(long begin, long end, long windowbegin, long windowend, WeekGrid weekGrid, int[][] eventviewsthisrowcol) {
		
		// Instance end times are exclusive, so one millisecond is taken off. An event running to
		// exactly midnight then stays on its last real day instead of spilling into the next cell.
		// A zero-length event keeps end equal to begin so it still lands on its own day.
		if (begin != end) end--; //Make end inclusive if it wasn't already
		// Clamping keeps both times inside the grid window before they are turned into day
		// indexes. An event that began a week before the first cell is drawn from cell 0.
		if (begin < windowbegin) begin = windowbegin;
		if (end > windowend) end = windowend;
		
		// The result is null when the clamped range maps to no days, and otherwise is one view ID
		// per visible day that still has a free slot.
		return getEventViews(begin, end, weekGrid, eventviewsthisrowcol);
		
	}
	
	//Returns the list of view IDs to be used to display
	//@param begin Start time for event
	//@param end End time for event
	//@return null if event does not intersect any days in weekgrid
	//  a list of view IDs to be used to display the event
	List getEventViews(long begin, long end, WeekGrid weekGrid, int[][] eventviewsthisrowcol) {
		
		// The list holds Integer view IDs in day order, so the caller's first element is the
		// earliest day that got a slot.
		List eventviews = new ArrayList();
		int startindex = weekGrid.getIndexForTime(begin);
		int endindex = weekGrid.getIndexForTime(end);
		// A start index beyond the end index, which can happen when clamping pushes begin past
		// end, tells setEvents to skip the event.
		if (startindex > endindex) return null;
		// Each day from start to end inclusive claims one slot. Days whose cell is full add
		// nothing, so the list can be shorter than the span or even empty while still not null.
		for (int i=startindex; i<=endindex; i++) {
			Integer eventtextviewid = getEventTextId(i, weekGrid, eventviewsthisrowcol);
			if (eventtextviewid!= null) eventviews.add(eventtextviewid);
		}
		return eventviews;
	}
	
	//Refresh all widgets
    public void updateAllWidgets(Context context) {
        // Using the runtime class as the component collects every widget id bound to this
        // provider.
        ComponentName thisWidget = new ComponentName(context, this.getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    	updateWidgets(context, appWidgetManager, appWidgetIds);
    }
	
	/**
	 * Set from AppSettings in onReceive before the superclass dispatches, and read by
	 * updateWidget. On an instance that has not received a broadcast it is false.
	 */
	private boolean upgraded;

	//Refresh specified widget
    void updateWidget(Context context, AppWidgetManager appWidgetManager, SharedPreferences prefs, int appWidgetId) {
    
    	// Without the upgrade, each widget gets only the disabled layout. Tapping it starts
    	// CalendarActivity with the UPGRADE action, and the method returns before any preference
    	// is read.
    	if (!upgraded) {
    		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetdisabled);
    		Intent upgradeIntent = new Intent("uk.co.rentarel.touchcalendar.UPGRADE");
    		upgradeIntent.setClass(context, CalendarActivity.class);
    		views.setOnClickPendingIntent(R.id.widget_disabled_layout, PendingIntent.getActivity(context, 0, upgradeIntent, 0));
    		appWidgetManager.updateAppWidget(appWidgetId, views);
    		return;
    	}
   	
    	// Can be -1 when the widget's label is unknown; it is passed unchanged to every preference
    	// lookup below.
    	int widgetType = getWidgetType(appWidgetManager, appWidgetId, context);
    	
    	final int firstDay = getFirstDay(appWidgetId, widgetType, context, prefs);
    	
    	// A widget colour of "-1" defers to the app-wide colorscheme preference, which defaults to
    	// "9". A non-numeric value makes parseInt throw, which updateWidgets catches and logs.
    	String colorscheme = WidgetSettingsActivity.getStringPref("widget_colorscheme", appWidgetId, widgetType, context, prefs);
    	
    	//-1 specified for widget colour scheme means use the "colorscheme" preference
    	if (colorscheme.equals("-1")) colorscheme = prefs.getString("colorscheme", "9");
    	final int themeIndex = Integer.parseInt(colorscheme);
    	// Membership in DARK_THEMES drives the border colour here, day-number text colour and
    	// event title colours.
    	final boolean isdarktheme = ThemeColors.DARK_THEMES.contains(themeIndex);
    	final boolean transparency = WidgetSettingsActivity.getBooleanPref("widget_transparency", appWidgetId, widgetType, context, prefs);
    	// numweeks selects the layout and must be between 1 and the number of weekLayouts, or
    	// getLayoutForWeeks fails.
    	final int numweeks = getNumWeeks(appWidgetManager, appWidgetId, widgetType, context, prefs);
    	int fontSize = getFontSize(appWidgetId, widgetType, context, prefs);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutForWeeks(numweeks));
        
        // A transparent widget gets a transparent background image; otherwise the border colour
        // depends on whether the theme is dark.
        if (transparency) {
        	views.setImageViewResource(R.id.widgetbackgroundimageview, R.color.transparent);
        }
        else {
        	if (isdarktheme) views.setImageViewResource(R.id.widgetbackgroundimageview, R.color.border_darktheme);
        	else views.setImageViewResource(R.id.widgetbackgroundimageview, R.color.border);        	
        }
        
        // today is captured once and shared by the WeekGrid and setDayBackgrounds, so the
        // highlighted cell always agrees with the grid built at the same instant.
        Time today = new Time();
        today.setToNow();
        WeekGrid weekGrid = new WeekGrid(getPastWeeks(appWidgetId, widgetType, context, prefs), today, numweeks, firstDay);

        // Each step below writes into the same RemoteViews, and nothing reaches the screen until
        // the single updateAppWidget call at the end.
        setWeekdayHeaders(views, firstDay);
        setDayBackgrounds(views, weekGrid, today, context, themeIndex, transparency);
        setDayNumbers(views, weekGrid, context, isdarktheme, fontSize);
        setEvents(views, weekGrid, prefs, appWidgetId, widgetType, isdarktheme, fontSize, context);
        // The settings icon is hidden only when the showsettingsicon preference is false; its
        // click intent is still attached in setClickIntents.
        if (!WidgetSettingsActivity.getBooleanPref("showsettingsicon", appWidgetId, widgetType, context, prefs)) views.setViewVisibility(R.id.widgetsettings, View.GONE);
        setClickIntents(views, weekGrid, context, appWidgetId, prefs);

        // Tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    	
    }
    
    //Refresh a set of widgets referenced by @param appWidgetIds
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	
    	// One SharedPreferences instance is fetched here and reused for every widget in the batch.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
        for (int appWidgetId : appWidgetIds) {
        	// Each widget is updated inside its own try so that one failure, such as a bad number
        	// in a preference or an unsupported week count, leaves only that widget unchanged.
        	// Only the widget id is logged, not the exception.
        	try {
        		updateWidget(context, appWidgetManager, prefs, appWidgetId);
        	} catch (Exception ex) {
        		Log.w("WidgetProvider", "Error updating widget " + appWidgetId);
        	}
        }
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// upgraded must be refreshed before super.onReceive, because the superclass dispatches
    	// standard widget broadcasts to onUpdate and onAppWidgetOptionsChanged, which reach
    	// updateWidget.
    	upgraded = AppSettings.getInstance(context).getUpgradeStatus() == 1;
    	super.onReceive(context, intent);
    	String action = intent.getAction();
        // The two custom actions are not handled by the superclass, so they are checked after it
        // returns. The force action updates silently, while the user action first shows a toast.
        if (ACTION_FORCE_WIDGET_UPDATE.equals(action)) {
        	updateAllWidgets(context);
        }
        else if (ACTION_USER_WIDGET_UPDATE.equals(action)) {
        	Toast.makeText(context, context.getString(R.string.widget_updating), Toast.LENGTH_SHORT).show();
        	updateAllWidgets(context);
        }
    }
    
    //@param firstDay first day of the week, 0=Sunday etc
    void setWeekdayHeaders(RemoteViews views, int firstDay) {
    	// Only weekDay is set on this Time, and that is the field the "%a" format reads. For
    	// example, firstDay 1 labels the columns Mon through Sun.
    	Time t = new Time();
    	//Set the first day of week, to get that one correct
    	t.weekDay = firstDay;
    	
    	for (int i=0; i<7; i++) {
    		views.setTextViewText(headerTextIds[i], t.format("%a"));
    		// Wrapping modulo 7 lets any starting day run through all seven; starting at Saturday
    		// (6), the next column is Sunday (0).
    		t.weekDay = (t.weekDay + 1) % 7; 
    	}
    }
    
    
    /**
     * tapaction values "open", "zoom_tapped" and "zoom_current" open CalendarActivity at a day.
     * Any other value makes each cell create a new event on its day.
     */
    void setClickIntents(RemoteViews views, WeekGrid weekGrid, Context context, int appWidgetId, SharedPreferences prefs) {
    //Listen to clicks
        
        String tapaction = prefs.getString("widget_tapaction" + appWidgetId, "open");
        boolean useBuiltinEditing = prefs.getBoolean("use_builtin_editing", false);
        
        for (int row = 0; row < weekGrid.getWeekCount(); row++) {
        	for (int col = 0; col < 7; col++) {
        		Time daytoview;
        		
        		// In "zoom_current" mode every cell opens today rather than the tapped day.
        		if (tapaction.equals("zoom_current")) {
        			daytoview = new Time();
        			daytoview.setToNow();
        		}
        		else {
        			daytoview = weekGrid.getTime(row, col);
        		}
        		
        		Intent intent;
        		
        		if (tapaction.equals("open") || tapaction.equals("zoom_tapped") || tapaction.equals("zoom_current")) 
        		{
            		intent = new Intent(Intent.ACTION_VIEW);
    				intent.setClass(context, CalendarActivity.class);
    				intent.putExtra("beginTime", daytoview.toMillis(true));
            		// Both zoom modes add the openZoomed extra; "open" passes only beginTime.
            		if (tapaction.equals("zoom_tapped") || tapaction.equals("zoom_current")) {
            			Log.i("WidgetProvider", "Setting INTENT_OPEN_ZOOMED");
            			intent.putExtra("openZoomed", true);
            		}
        		}
        		else
        		{
            		intent = new Intent(Intent.ACTION_EDIT);
            		intent.setType("vnd.android.cursor.item/event");
                	// EditEventActivity is targeted on API level 5 and above unless the
                	// use_builtin_editing preference is set. Otherwise the intent carries only the
                	// action and event MIME type and is resolved by the system.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !useBuiltinEditing) intent.setClass(context, EditEventActivity.class);
                	//create a 1 hour event
                	daytoview.allDay = false;
                	// The new event spans 12:00 to 13:00 on the cell's date, with allDay cleared
                	// so the hours take effect.
                	daytoview.hour = 12;
                	intent.putExtra("beginTime",daytoview.toMillis(true));
                	daytoview.hour = 13;
                	intent.putExtra("endTime", daytoview.toMillis(true));
        		}

        		// Request codes make PendingIntents that differ only in extras distinct. The code
        		// is the day of the year plus 1000 times the year, so each day in a year gets its
        		// own code. The offsets keep the zoom modes apart from plain open: yearDay 40
        		// becomes 40 + 1000·year, plus 1000000 for zoom_tapped.
        		int extraoffset = 0;
        		if (tapaction.equals("zoom_tapped")) extraoffset = 1000000;
        		else if (tapaction.equals("zoom_current")) extraoffset = 2000000;
        		
        		PendingIntent pendingIntent = PendingIntent.getActivity(context, daytoview.yearDay + 1000 * daytoview.year + extraoffset, intent, 0);
        		views.setOnClickPendingIntent(cellIds[row][col], pendingIntent);
            }
        }
        
        //Refresh button
        Intent intent = new Intent(ACTION_USER_WIDGET_UPDATE);
        // The refresh button sends the user-update broadcast, which onReceive answers with a toast
        // and a full refresh.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetrefresh, pendingIntent);
        
        
        intent = new Intent(context, WidgetSettingsActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The per-widget data URI makes each widget's settings intent unequal under
        // Intent.filterEquals. Without it, all widgets would share one PendingIntent and carry the
        // first widget's EXTRA_APPWIDGET_ID, since extras alone do not distinguish PendingIntents.
        intent.setData(Uri.parse("dummy://" + appWidgetId + "x"));
        views.setOnClickPendingIntent(R.id.widgetsettings, PendingIntent.getActivity(context, 0, intent, 0));
        
    }
    
    /**
     * Each visible cell gets its day of the month and abbreviated month name, then a newline. Its
     * size comes from the font setting and its colour from the theme: a dark-theme resource colour
     * or plain black.
     */
    void setDayNumbers(RemoteViews views, WeekGrid weekGrid, Context context, boolean isdarktheme, int fontSize) {
    	for (int week=0; week < weekGrid.getWeekCount(); week++) {
    		for (int day=0; day < 7; day++) {
    			Time t = weekGrid.getTime(week, day);
    			views.setTextViewText(cellHeaderTextIds[week][day],  t.format("%e %b") + "\n");
    			views.setFloat(cellHeaderTextIds[week][day], "setTextSize", fontSize);
   				if (isdarktheme) views.setTextColor(cellHeaderTextIds[week][day], context.getResources().getColor(R.color.daytitle_text_darktheme));
   				else views.setTextColor(cellHeaderTextIds[week][day], Color.BLACK);
    		}
    	}

    }
    
    /**
     * Queries event instances for exactly the span of visible days and writes each one into the
     * free slots of the cells it covers. Any slots not used in this pass are then blanked.
     */
    void setEvents(RemoteViews views, WeekGrid weekGrid, SharedPreferences prefs, int appWidgetId, int widgetType, boolean isdarktheme, int fontSize, Context context) {

    	//Keep track of how many events we've added to each cell
    	int[][] eventviewsthisrowcol = new int[weekGrid.getWeekCount()][7];
    	
    	for (int row = 0; row < weekGrid.getWeekCount(); row++) {
    		for (int col = 0; col < 7; col++) {
    			// Java already zeroes a new int array; this loop repeats that, so every cell's
    			// count starts at 0 before any event claims a slot.
    			eventviewsthisrowcol[row][col] = 0;
    		}
    	}
    	
    	// firsttoshow is the start of the first cell. lasttoshow is one millisecond before the
    	// start of the day after the last cell, the inclusive end of the last visible day. The
    	// monthDay++ may overflow the month, for example to day 32, and toMillis normalizes it
    	// into the next month.
    	long firsttoshow = weekGrid.getTime(0, 0).toMillis(false);
    	//Get last column date
    	Time lasttoshowtime = weekGrid.getTime(weekGrid.getWeekCount() - 1, 6);
    	//Add a day
    	lasttoshowtime.monthDay++;
    	long lasttoshow = lasttoshowtime.toMillis(false) - 1;

		// The window begin and end are appended as two numeric path segments to the instances URI,
		// which limits the query to instances overlapping the grid.
		Uri.Builder builder = Uri.parse(CalendarActivity.instancesUri).buildUpon();
		ContentUris.appendId(builder, firsttoshow);
		ContentUris.appendId(builder, lasttoshow);

		ContentResolver cr = context.getContentResolver();
		
		String selectionclause = getSelectedCalendars(prefs, appWidgetId);
    	
		// The column order here fixes the EVENTS_*_INDEX constants below: title is 1, begin 2, end
		// 3, allDay 5 and colour 6. Sorting by begin means earlier events claim the lower slots in
		// each cell.
		Cursor cursor = cr.query(builder.build(), 
	    new String[] {"event_id", "title", "begin", "end", "eventLocation", "allDay", CalendarColorColumns.colorColumn}, selectionclause, null, "begin asc");
	
	// The time format comes from the widget's widget_timeformat preference and is used only for
	// the start time on an event's first slot.
	DateFormat timeFormat = getTimeFormat(appWidgetId, widgetType, context, prefs);
	
	//Add events from cursor to view
	if (cursor != null) {
		// The finally block closes the cursor even if filling a view throws part-way through.
		try {
			
	        final int EVENTS_BEGIN_INDEX = 2;
	        final int EVENTS_END_INDEX = 3;
	        final int EVENTS_ALLDAY_INDEX = 5;
	        final int EVENTS_TITLE_INDEX = 1;
	        final int EVENTS_CALCOLOR_INDEX = 6;
	        
	        while (cursor.moveToNext()) {
				long starttime, endtime; 
				
				final long starttimeuntrunc = cursor.getLong(EVENTS_BEGIN_INDEX);
				final String title = cursor.getString(EVENTS_TITLE_INDEX);
				final long endtimeuntrunc = cursor.getLong(EVENTS_END_INDEX);
				final String allDay = cursor.getString(EVENTS_ALLDAY_INDEX);
				
				// Only the string "0" means a timed event; any other value is treated as all-day.
				boolean addallday = !allDay.equals("0");
				
				int calendarcolor = cursor.getInt(EVENTS_CALCOLOR_INDEX);

				// The calendar's raw colour is adjusted for light or dark backgrounds before being
				// used as the title text colour.
				int titlecolor = ColorUtils.getDisplayColor(calendarcolor, isdarktheme);								
				
	        	String displayTitle = "";
				// Instances with a null title are shown with the localized no_title string.
				if (title == null) displayTitle = context.getString(R.string.no_title);
				else displayTitle = title;
				
				//Construct string describing the time
				String timestr = "";
				
				// All-day times are stored as UTC midnights. The UTC Julian day (offset 0) is
				// converted back to local midnight of the same date, so the event lands on the
				// right cells. Without this, a date in a zone five hours behind UTC would start at
				// 19:00 the previous day.
				if (addallday) {
					Time allDayTime = new Time();
					allDayTime.setJulianDay(Time.getJulianDay(starttimeuntrunc, 0));
					starttime = allDayTime.toMillis(false);
					allDayTime.setJulianDay(Time.getJulianDay(endtimeuntrunc, 0));
					endtime = allDayTime.toMillis(false);
				}
				else {
					starttime = starttimeuntrunc;
					endtime = endtimeuntrunc;
				}
				
				// Trimmed all-day ends and timed events both go through the same clamp; null means
				// no visible day, so the instance is skipped.
				List eventtextviews = getEventViewsClamped(starttime, endtime, firsttoshow, lasttoshow, weekGrid, eventviewsthisrowcol);
				if (eventtextviews == null) continue;
				boolean first = true; //first item
	        	for (Iterator viewiter = eventtextviews.iterator(); viewiter.hasNext(); ) {
	        		int curEventTextViewId = ((Integer)viewiter.next()).intValue();

	        		if (addallday) {
	        			//All-day
	        			timestr = "";
	        		}
	        		else {
	        			// The first slot the event obtained shows its start time followed by a
	        			// non-breaking space, and later days show ">". If the start day's cell was
	        			// full, the first slot is on a later day and carries the start time there.
	        			if (first) timestr = CalendarActivity.formatTime(timeFormat, starttime) + "\u00a0";
	        			else timestr = ">\u00a0";
	        		}
	        		
		    		// All-day events show just the title, with timestr left empty.
		    		views.setTextViewText(curEventTextViewId, timestr + displayTitle);
		    		views.setTextColor(curEventTextViewId, titlecolor);

		    		// The font size comes from the widget setting, converted in
		    		// CalendarActivity.getFontSizeForSetting.
		    		views.setFloat(curEventTextViewId, "setTextSize", fontSize);
		    		first = false;
	        	}
	       }

		}  finally {
				// Closing here releases the cursor on both normal completion and exceptions.
				cursor.close();
		}
	}
    
	//Clear unused TextViews
	for (int row=0; row < weekGrid.getWeekCount(); row++) {
		for (int col=0; col < 7; col++) {
			for (int event = eventviewsthisrowcol[row][col]; event < maxEventsPerCell; event++) {
	    		views.setTextViewText(eventTextIds[row][col][event], "");
			}
		}
	}
    
    }
    
    //fill/set background colours for cells
    void setDayBackgrounds(RemoteViews views, WeekGrid weekGrid, Time today, Context context, int theme, boolean transparent) {
		// Each visible cell's background image is set to the colour resource picked by
		// getDayColor.
		for (int row=0; row < weekGrid.getWeekCount(); row++) {
        	for (int day=0; day < 7; day++) {
        		Time t = weekGrid.getTime(row, day);
        		views.setImageViewResource(cellImageIds[row][day], getDayColor(t, today, theme, transparent));
        	}
    	}
	}
    
    //Returns colour ID for a specified day
    int getDayColor(Time t, Time today, int theme, boolean transparent) {
    	// Today's date wins over every other rule. Otherwise Time.month is 0-based, so January (0)
    	// is "even" and February "odd", and the two shades alternate from month to month. Saturday
    	// and Sunday take the weekend shade, and each case has a transparent variant. theme must
    	// be a valid row of DAY_COLORS.
    	int weekday = t.weekDay;
    	
    	if (t.monthDay == today.monthDay && t.month == today.month && t.year == today.year)
    		return transparent ? ThemeColors.DAY_COLORS[theme][ThemeColors.TODAY_TRANSPARENT] : ThemeColors.DAY_COLORS[theme][ThemeColors.TODAY] ;
    	else if ((t.month % 2) == 0) {
    		if ((weekday != Time.SATURDAY) && (weekday != Time.SUNDAY)) 
    			return transparent ? ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKDAY_EVEN_MONTH_TRANSPARENT]  : ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKDAY_EVEN_MONTH] ;
    		else
    			return transparent ? ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKEND_EVEN_MONTH_TRANSPARENT]  : ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKEND_EVEN_MONTH] ;
    	}
    	else {
    		if ((weekday != Time.SATURDAY) && (weekday != Time.SUNDAY)) 
    			return transparent ? ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKDAY_ODD_MONTH_TRANSPARENT]  : ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKDAY_ODD_MONTH] ;
    		else
    			return transparent ? ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKEND_ODD_MONTH_TRANSPARENT]  : ThemeColors.DAY_COLORS[theme][ThemeColors.WEEKEND_ODD_MONTH] ;
    	}
  	}

	/**
	 * A resize or other options change redraws just that widget, so the layout can follow the new
	 * options.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		updateWidgets(context, appWidgetManager, new int[] { appWidgetId });
	}
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The standard periodic or initial update uses the same per-widget path as every other
        // trigger.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
    
	/**
	 * Parses the pastweeks preference for this widget, which becomes WeekGrid's first constructor
	 * argument. A non-numeric value throws NumberFormatException.
	 */
	public int getPastWeeks(int appWidgetId, int widgetType, Context context, SharedPreferences prefs) {
		return Integer.parseInt(WidgetSettingsActivity.getStringPref("pastweeks", appWidgetId, widgetType, context, prefs));
	}
	
	/**
	 * "current" starts the grid on today's weekday, so the columns rotate daily. "same" uses the
	 * app-wide firstday preference, with the pref_firstday_default string as fallback. Any other
	 * value is parsed as a day number, where 0 is Sunday.
	 */
	public int getFirstDay(int appWidgetId, int widgetType, Context context, SharedPreferences prefs) {
		String weekstartvaluestr = WidgetSettingsActivity.getStringPref("firstday_widget", appWidgetId, widgetType, context, prefs);
		
		return weekstartvaluestr.equals("current") ? getTodayWeekDay() : weekstartvaluestr.equals("same") ? Integer.parseInt(prefs.getString("firstday", context.getString(R.string.pref_firstday_default))) : Integer.parseInt(weekstartvaluestr);
	}
	
	/**
	 * Unlike the other settings, this reads the "numweeks" key suffixed with the widget id
	 * directly. The default comes from getDefaultValue for the widget type, cast to String.
	 */
	public int getNumWeeks(AppWidgetManager appWidgetManager, int appWidgetId, int widgetType, Context context, SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString("numweeks" + appWidgetId, (String) WidgetSettingsActivity.getDefaultValue("numweeks", widgetType, context)));
	}
	
	public int getFontSize(int appWidgetId, int widgetType, Context context, SharedPreferences prefs) {
		return CalendarActivity.getFontSizeForSetting(Integer.parseInt(WidgetSettingsActivity.getStringPref("fontsize_widget", appWidgetId, widgetType, context, prefs)), context);
	}
	
	
	public DateFormat getTimeFormat(int appWidgetId, int widgetType, Context context, SharedPreferences prefs) {
		return CalendarActivity.getTimeFormat(WidgetSettingsActivity.getStringPref("widget_timeformat", appWidgetId, widgetType, context, prefs), context);
	}
	
	/**
	 * numWeeks 1 to 6 maps to indexes 0 to 5, so 4 gives widget4rows. Above 6 throws the explicit
	 * RuntimeException, while 0 or less throws ArrayIndexOutOfBoundsException from the array
	 * access.
	 */
	public int getLayoutForWeeks(int numWeeks) {
		if (numWeeks > weekLayouts.length) 
			throw new RuntimeException("No layout for number of weeks " +  numWeeks);
		return weekLayouts[numWeeks - 1];
	}
	
	/**
	 * Each deleted widget is marked as not configured; other per-widget keys are left in the
	 * preferences. commit writes synchronously before the method returns.
	 */
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
    	for (int appWidgetId : appWidgetIds) {
    		edit.putBoolean("widget_configured" + appWidgetId, false);
    	}   	
    	edit.commit();
    }

	
	/**
	 * Package-visible action that triggers a silent refresh of every widget through onReceive.
	 */
	static final String ACTION_FORCE_WIDGET_UPDATE = "uk.co.rentarel.touchcalendar.FORCE_WIDGET_UPDATE";
	/**
	 * Private action sent only by the refresh button; it shows a toast before refreshing.
	 */
	private static final String ACTION_USER_WIDGET_UPDATE = "uk.co.rentarel.touchcalendar.USER_WIDGET_UPDATE";
	
	/**
	 * Indexed by week count minus one. Six entries match the six rows in the cell ID tables.
	 */
	static private int[] weekLayouts = 
	{
		R.layout.widget1row,
		R.layout.widget2rows,
		R.layout.widget3rows,
		R.layout.widget4rows,
		R.layout.widget5rows,
		R.layout.widget6rows
	};
	
	/**
	 * The array order defines widgetType values: 0 lockscreen, then 1 to 4 for the 4x1 through 4x4
	 * labels, which preference lookups use to choose defaults.
	 */
	private static int[] labelIds =
	{
		R.string.widget_lockscreen_label,
		R.string.widget_4x1_label,
		R.string.widget_4x2_label,
		R.string.widget_4x3_label,
		R.string.widget_4x4_label,
	};
}
