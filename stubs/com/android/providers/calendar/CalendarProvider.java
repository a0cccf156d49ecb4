// Stand-in for Android's calendar provider (authority com.android.calendar), which the phone's system serves on a device.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	private static final String AUTHORITY = "com.android.calendar";
	private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, INSTANCES = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(AUTHORITY, "events", EVENTS);
		MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
		MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
	}
	private static final String INSTANCES_TABLE = "(SELECT e._id AS _id, e._id AS event_id, e.title AS title,"
			+ " e.dtstart AS begin, e.dtend AS end, e.eventLocation AS eventLocation, e.allDay AS allDay,"
			+ " e.description AS description, e.calendar_id AS calendar_id, c.calendar_color AS calendar_color"
			+ " FROM events e JOIN calendars c ON e.calendar_id = c._id)";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "calendar-standin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, calendar_displayName TEXT, calendar_color INTEGER)");
				db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
						+ " dtend INTEGER, allDay INTEGER DEFAULT 0, eventLocation TEXT, description TEXT, eventTimezone TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] args = selectionArgs;
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			qb.setTables("calendars");
			break;
		case EVENT_ID:
			qb.setTables("events");
			qb.appendWhere("_id = ?");
			args = concat(new String[] { String.valueOf(ContentUris.parseId(uri)) }, selectionArgs);
			break;
		case INSTANCES:
			qb.setTables(INSTANCES_TABLE);
			// Instances here are just events rows overlapping the window, one per event; the
			// platform's provider expands recurring events into a row per occurrence.
			qb.appendWhere("begin <= ? AND end >= ?");
			args = concat(new String[] { uri.getPathSegments().get(3), uri.getPathSegments().get(2) }, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(db, projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) return a;
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (MATCHER.match(uri)) {
		case CALENDARS: table = "calendars"; break;
		case EVENTS: table = "events"; break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for any URI, where the platform's provider returns MIME types for its
		// calendar and event URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Any update throws here, while the platform's provider updates calendar and event rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Any delete throws here, while the platform's provider deletes events.
		throw new UnsupportedOperationException();
	}
}
