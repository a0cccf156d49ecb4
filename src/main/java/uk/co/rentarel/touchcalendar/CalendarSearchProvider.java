/*
 * Serves search suggestions for the platform search dialog by matching the typed words against
 * calendar event instances in a time window around now. query checks the request and takes the
 * typed text from the URI. getSuggestions reads the search preferences, builds an instances range
 * URI from pastDays before now to futureDays after it, and filters with a LIKE clause from
 * buildSelection. Matches come back nearest to now first, and buildSuggestionRow turns each into a
 * suggestion row. Insert, update and delete throw UnsupportedOperationException.
 */
package uk.co.rentarel.touchcalendar;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.rentarel.touchcalendar.trial.R;

public class CalendarSearchProvider extends ContentProvider {
	/**
	 * Column order of the suggestion cursor; buildSuggestionRow returns its values in this same
	 * order, so change both together.
	 */
	private static final String[] projection = new String[] {
	    BaseColumns._ID,
	    SearchManager.SUGGEST_COLUMN_TEXT_1,
	    SearchManager.SUGGEST_COLUMN_TEXT_2,
	    SearchManager.SUGGEST_COLUMN_INTENT_DATA,
	 };

	/**
	 * "EEE" gives the short weekday name in the default locale, such as "Mon", which
	 * buildSuggestionRow puts before the medium date.
	 */
	private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
	
	private String authority;
	private UriMatcher uriMatcher;

	/**
	 * The bare suggestion path and the path with one extra segment both map to code 0; any other
	 * URI gets NO_MATCH, and query then throws.
	 */
	private UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 0);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);

        return matcher;
    }
	
	@Override
	public boolean onCreate() {
		// The matcher is built from this authority, so it has to be read first.
		authority = getContext().getResources().getString(R.string.authority);
	    uriMatcher = buildUriMatcher();
		return false;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	 public String getType(Uri uri) {
	    return SearchManager.SUGGEST_MIME_TYPE;
	 }

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The search text arrives inside the URI, so a selection, selectionArgs or sort order is
		// refused with IllegalArgumentException rather than ignored.
		if (!TextUtils.isEmpty(selection))
			throw new IllegalArgumentException("selection not allowed for " + uri);
		if (selectionArgs != null && selectionArgs.length != 0)
			throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
		if (!TextUtils.isEmpty(sortOrder))
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);

		// Use the UriMatcher to see what kind of query we have and format the db query accordingly
	    switch (uriMatcher.match(uri)) {
	      case 0: 
	      	String query = null;
	      	// For ".../search_suggest_query/meet" the segments are [search_suggest_query, meet],
	      	// so query becomes "meet"; with only one segment there is no text and null is
	      	// returned.
	      	if(uri.getPathSegments().size() > 1)
	      		query = uri.getLastPathSegment();
	      	if(query == null)
	      		return null;
	      	return getSuggestions(query);
	    }

		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	private Cursor getSuggestions(String query) {
		MatrixCursor cursor = new MatrixCursor(projection);

		Context context = getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preferences hold these numbers as strings, so a stored value that is not a number
		// makes parseInt throw NumberFormatException out of query.
		int pastDays = Integer.parseInt(prefs.getString("calsearch_pastdays", context.getString(R.string.pref_calsearch_pastdays_default)));
		int futureDays = Integer.parseInt(prefs.getString("calsearch_futuredays", context.getString(R.string.pref_calsearch_futuredays_default)));
		int maxResults = Integer.parseInt(prefs.getString("calsearch_maxresults", context.getString(R.string.pref_calsearch_maxresults_default)));
		boolean includeLocation = prefs.getBoolean("calsearch_includelocation", Boolean.parseBoolean(context.getString(R.string.pref_calsearch_includelocation_default)));
		boolean includeDescription = prefs.getBoolean("calsearch_includedescription", Boolean.parseBoolean(context.getString(R.string.pref_calsearch_includedescription_default)));
		
		Uri.Builder builder = Uri.parse(CalendarActivity.instancesUri).buildUpon();
		Date now = new Date();
		// pastDays 7 puts start 604800000 ms before now. DAY_IN_MILLIS is a long, which keeps the
		// product in long arithmetic.
		long start = now.getTime() - pastDays * DateUtils.DAY_IN_MILLIS;
		long end = now.getTime() + futureDays * DateUtils.DAY_IN_MILLIS; 
		// Start is appended before end, giving the two range segments of the instances URI in that
		// order.
		ContentUris.appendId(builder, start); // Calendar API works in milliseconds
		ContentUris.appendId(builder, end);
		
        ContentResolver resolver = getContext().getContentResolver();
        String selection = buildSelection(query, includeLocation, includeDescription);
        long currentTime = new Date().getTime();
        // Ordering by abs(now - begin) puts the instance closest to now first, past or future, so
        // the maxResults cap keeps the nearest matches.
        Cursor eventCursor = resolver
        		.query(builder.build(), new String[]
        				{
        					"event_id", "title", "begin", "end",	//  0,  1,  2,  3
        					"eventLocation", "allDay"				//  4,  5
        				}, selection, null, "abs(" + currentTime + " - begin)");
		int nRows = 0;
        // moveToNext runs before the cap check. With maxResults 3 the checks 0<3, 1<3 and 2<3 pass
        // and 3<3 fails, so at most 3 rows are added, with ids nRows - 1 of 0, 1 and 2.
        while(eventCursor.moveToNext() && nRows++ < maxResults) {
        	long time = eventCursor.getLong(2);
        	long eventId = eventCursor.getLong(0);
        	String title = eventCursor.getString(1);
        	Date end_d = new Date(eventCursor.getLong(3));
        	String location = eventCursor.getString(4);
        	String allday = eventCursor.getString(5);
    		// allDay is read as text, and any value other than "0" counts as all-day.
    		boolean allDay = !allday.equals("0");
    		Date begin_d = new Date(time);
    		// getJulianDay with offset 0 takes the calendar day of the begin time in UTC, and
    		// setJulianDay rebuilds it as the start of that day in the local zone, so the shown
    		// date is the UTC day.
    		if(allDay) {
    			Time t = new Time();
    			int julianDay = Time.getJulianDay(time, 0);
    			t.setJulianDay(julianDay);
    			begin_d = new Date(t.toMillis(false));
    		}
    		Object[] row = buildSuggestionRow(getContext(), nRows - 1, title, time, begin_d, end_d, allDay, location, eventId);
    		cursor.addRow(row);
        }
        eventCursor.close();
		return cursor;
	}
	
	/**
	 * Each word from the whitespace split must match, because word groups are joined with "and".
	 * With location on, "team lunch" gives (title like '%team%' or eventLocation like '%team%')
	 * and (title like '%lunch%' or eventLocation like '%lunch%'). Two spaces in a row give an
	 * empty word, and '%%' matches every row.
	 */
	private String buildSelection(String query, boolean includeLocation, boolean includeDescription) { 
		String[] splitQuery = query.split("\\s");
		StringBuilder selectionBuilder = new StringBuilder();
		for(int i = 0; i < splitQuery.length; i++) {
			String queryWord = splitQuery[i].replace("'","''"); // Escape any ticks
			if(i > 0)
				selectionBuilder.append(" and ");
			selectionBuilder.append("(");
			appendLikeClause(selectionBuilder, "title", queryWord);
			if(includeLocation) {
				selectionBuilder.append(" or ");
				appendLikeClause(selectionBuilder, "eventLocation", queryWord);
			}
			if(includeDescription) {
				selectionBuilder.append(" or ");
				appendLikeClause(selectionBuilder, "description", queryWord);
			}
			selectionBuilder.append(")");
		}
		return selectionBuilder.toString();
	}
	
	private void appendLikeClause(StringBuilder selectionBuilder, String field, String word) {
		selectionBuilder.append(field);
		selectionBuilder.append(" like ");
		selectionBuilder.append("'%");
		selectionBuilder.append(word);
		selectionBuilder.append("%'");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	private Object[] buildSuggestionRow(Context context, int rowNo, String title, long time, Date date, Date end_d, boolean allDay, String location, long eventId) {
		// Timed events show weekday, medium date and time in the user's time format; all-day
		// events leave out the time. This uses the adjusted begin date.
		String date_string = weekdayFormat.format(date) + ' ' + DateFormat.getMediumDateFormat(context).format(date) + (allDay ? "" : ' ' + DateFormat.getTimeFormat(context).format(date));
		Time t = new Time();
		// The intent data uses the unadjusted begin time, formatted by format3339(false) and
		// prefixed with "date:".
		t.set(time);
		// A null or empty location adds nothing; otherwise the title becomes, for example, "Lunch
		// @ Cafe".
		String location_string = (location == null || "".equals(location) ?  "" : " @ " + location);
		return new Object[]{ 
				rowNo,
				date_string,
				title + location_string,
				"date:" + t.format3339(false),
		};
	}
}
