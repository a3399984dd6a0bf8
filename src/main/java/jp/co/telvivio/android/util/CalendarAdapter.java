/*
 * Reads and writes the device calendar through the Android calendar content provider. It lists the
 * calendars the user owns, loads event instances in a time range after asking the chosen Google
 * account to sync, and inserts or removes app events that carry a ten-minute reminder. The
 * provider URI strings are static and are filled by setProvName, which only getMyCalendars and
 * GetCalendarData call; putEventWith10minNotification reads them without filling them, so one of
 * those two must have run first. Writes also need setCalenderId first, and each insert or delete
 * is mirrored in the app's Japanese or English database, chosen by LanguageManager.
 */
package jp.co.telvivio.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.telvivio.endoscopic.society.database.ScheduleObject;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.draderel.jses.SocietyApplication;

public class CalendarAdapter {

	private final Context mContext;
	/**
	 * Target calendar for inserts. Integer.MAX_VALUE means no calendar has been chosen, and
	 * putEventWith10minNotification returns without writing anything while it holds that value.
	 */
	private int mCurrentCalenderId;

	/**
	 * Provider URIs shared by all instances; they stay null until setProvName runs on some
	 * instance.
	 */
	private static String calendarProveName;
	private static String eventsProveName;
	private static String reminderProveName;
	private static String whenProveName;

	private static GregorianCalendar calendarFromTime(long timeMillis) {
		GregorianCalendar cal;

		cal = new GregorianCalendar();
		cal.setTimeInMillis(timeMillis);
		return cal;
	}

	private void setProvName(){
		calendarProveName = "content://com.android.calendar/calendars";
		eventsProveName = "content://com.android.calendar/events";
		reminderProveName = "content://com.android.calendar/reminders";
		whenProveName = "content://com.android.calendar/instances/when";
	}

	public CalendarAdapter(Context context) {

		mContext = context;
		mCurrentCalenderId = Integer.MAX_VALUE;
	}

	/**
	 * One row from getMyCalendars, holding the provider _id and the display name. It is an inner
	 * class, so each instance keeps a reference to its enclosing adapter.
	 */
	public class GoogleCalendarInfo {
		public int id;
		public String name;
	}
	 /**
	  * Never returns null: a thrown SQLiteException, a null cursor or no rows all give an empty
	  * array. Otherwise there is one entry per owner-level calendar, in cursor order.
	  */
	 public GoogleCalendarInfo[] getMyCalendars(Activity activity) {
		  Cursor cu = null;
		  GoogleCalendarInfo[] calendars = new GoogleCalendarInfo[0];
		  setProvName();

		  ContentResolver resolver = activity.getContentResolver();
		  // (1) Get the calendars table's URI
		  Uri calendarUri = Uri.parse(calendarProveName);

		  // (2) Use the cursor to step through the returned records
		  String[] projection = new String[] {
		      "_id",
		      "calendar_displayName",
		  };

		  // Select all calendars that the user owns
		  String where = "calendar_access_level=?";
		  String[] selectionArgs = new String[] {
			  "700",
		  };// 700 - owner access level

		  try{
			  cu = resolver.query(calendarUri, projection, where, selectionArgs, null);
		  }catch(SQLiteException e){
			  e.printStackTrace();
		  }

		  // moveToFirst fails on an empty cursor, so the array keeps length zero. The do-while
		  // reads the first row before it advances.
		  if (null != cu && cu.moveToFirst()) {
			  calendars = new GoogleCalendarInfo[cu.getCount()];

			  int n = 0;
			  int idColumn = cu.getColumnIndex("_id");
			  int nameColumn = cu.getColumnIndex("calendar_displayName");

			  do {
		   // Get the field values
				  calendars[n] = new GoogleCalendarInfo();
				  calendars[n].id = cu.getInt(idColumn);
				  calendars[n].name = cu.getString(nameColumn);

				  n += 1;
			  } while (cu.moveToNext());
		  }
		  if (null != cu)
			  cu.close();

		  return calendars;
	}

	/**
	 * The Google account chosen in Settings ("AccountID" in PREFERENCES_FILE), or null when none is
	 * stored or it is no longer on the device; callers request no sync then.
	 */
	public static Account getSelectedAccount(Context context) {
		Account accountMyGoogle[] = AccountManager.get(context).getAccountsByType("com.google");
		int selected_account = context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getInt("AccountID", -1);
		return (selected_account >= 0 && selected_account < accountMyGoogle.length) ? accountMyGoogle[selected_account] : null;
	}

	public void setCalenderId(int id){
		mCurrentCalenderId = id;
	}

	/**
	 * Returns the event instances the provider gives for the epoch-millisecond range, sorted by
	 * start day and then start minute. Each instance's sync ID comes from a second query on its
	 * parent event. A null cursor gives an empty list.
	 */
	public ArrayList<ScheduleObject> GetCalendarData(long startTime, long endTime){
	    Cursor cursor = null;
	    setProvName();

		ArrayList<ScheduleObject> listSchedule = new ArrayList<ScheduleObject>();
		ContentResolver contentResolver;

	    Uri calendarUri = Uri.parse(calendarProveName);
	    Bundle settingsBundle = new Bundle();
	    settingsBundle.putBoolean(
	        ContentResolver.SYNC_EXTRAS_MANUAL, true);
	    settingsBundle.putBoolean(
	        ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		// With no account chosen, or one no longer on the device, no sync is requested and the
		// calendar is read as it stands.
		Account account = getSelectedAccount(mContext);

	    // A sync is only requested here. The two loops below do not sleep, so the query that
	    // follows can run before the sync has finished.
	    if (account != null) {
	    ContentResolver.requestSync(account, calendarUri.getAuthority(), settingsBundle);

	    // Poll the sync state at most 30 times without waiting
	    int count;
	    for(count=0; ContentResolver.isSyncPending(account, calendarUri.getAuthority()) && count != 30; count++){
	    }

	    for(count=0; ContentResolver.isSyncActive(account, calendarUri.getAuthority()) && count != 30; count++){
	    }
	    }

	    String projection[] = {"calendar_id", "_id", "eventLocation", "event_id", "begin", "end", "allDay", "description", "title","rrule", "rdate", "duration", "hasAlarm", "dtstart","dtend"};

	    Uri.Builder builder = Uri.parse(whenProveName).buildUpon();
	    contentResolver = mContext.getContentResolver();

	    ContentUris.appendId(builder, startTime);
	    ContentUris.appendId(builder, endTime);

	    cursor = contentResolver.query(builder.build(), 
	                             projection,  
	                             null, 
	                             null,   
	                             "startDay ASC, startMinute ASC");  

	    if(cursor == null)
	    	return listSchedule;

	      int index_id = cursor.getColumnIndex("event_id");
	      int index_instance_id = cursor.getColumnIndex("_id");
	      int index_calendarID = cursor.getColumnIndex("calendar_id");
	      int index_title = cursor.getColumnIndex("title");
	      int index_location = cursor.getColumnIndex("eventLocation");
	      int index_begin = cursor.getColumnIndex("begin");
	      int index_end = cursor.getColumnIndex("end");
	      int index_allday = cursor.getColumnIndex("allDay");
	      int index_desc = cursor.getColumnIndex("description");
	      int index_rrule = cursor.getColumnIndex("rrule");
	      int index_rdate = cursor.getColumnIndex("rdate");
	      int index_duration = cursor.getColumnIndex("duration");
	      int index_hasAlarm = cursor.getColumnIndex("hasAlarm");
	      int index_dtStart = cursor.getColumnIndex("dtstart");
	      int index_dtEnd = cursor.getColumnIndex("dtend");
	      while (cursor.moveToNext()) {
	        ScheduleObject schedule = new ScheduleObject();
	        // id is the instance row and eventId is the parent event, so one recurring event
	        // yields several schedules that share the same eventId.
	        schedule.id = cursor.getLong(index_instance_id);
	        schedule.eventId = cursor.getLong(index_id);
	        schedule.calendarId = cursor.getLong(index_calendarID);
	        schedule.title = emptyIfNull(cursor.getString(index_title));
	        schedule.dtStart = calendarFromTime(cursor.getLong(index_dtStart));
	        schedule.dtEnd = calendarFromTime(cursor.getLong(index_dtEnd));
	        schedule.begin = calendarFromTime(cursor.getLong(index_begin));
	        schedule.end = calendarFromTime(cursor.getLong(index_end));
	        // Any allDay value other than "0" counts as all-day.
	        schedule.allDay = !(cursor.getString(index_allday).equals("0"));
	        schedule.dispAllDay = schedule.allDay;
	      cursor.getString(index_rrule);
	      cursor.getString(index_rdate);
		  String[] eventProjection = new String[] {
		      "_sync_id",
		  };
		  Cursor eventCursor;

		  // Reads _sync_id from the parent event row. If several rows come back, the last one
		  // wins; with none, syncId keeps its default.
		  eventCursor = contentResolver.query(ContentUris.withAppendedId(Uri.parse(eventsProveName), schedule.eventId), eventProjection, null, null, null);

		  int index_sync_id = eventCursor.getColumnIndex("_sync_id");
		  while (eventCursor.moveToNext()) {
			  schedule.syncId = eventCursor.getString(index_sync_id);
		  }
	    eventCursor.close();

	        listSchedule.add(schedule);
	    }
	    cursor.close();

	    return listSchedule;
	}

	/**
	 * When sync == 1, this removes the event stored for roomId/seminarId instead of adding one.
	 * Otherwise it inserts an event into the current calendar, records the new event ID, adds a
	 * reminder 10 minutes before the start and requests a sync. Every exception inside the try is
	 * printed and swallowed, so callers get no signal of failure.
	 */
	public void putEventWith10minNotification(String title, String strLocation,
				Date dtStart, Date dtEnd,int sync, int roomId, int seminarId){
		int languageType = LanguageManager.getLanguage(mContext);

		Uri newUri;
		ContentResolver contentResolver = mContext.getContentResolver();
		Bundle settingsBundle;

	    ContentValues event = new ContentValues();
	    
	    if(mCurrentCalenderId == Integer.MAX_VALUE)
	    	return;

	    
	    event.put("calendar_id", mCurrentCalenderId);
	    event.put("title", title);

	    if(strLocation == null)strLocation = "";
	    event.put("eventLocation", strLocation);

	    Calendar cal = Calendar.getInstance();
	    cal.setTime(dtStart);
	    event.put("dtstart", cal.getTimeInMillis());	//long
	    // Start and end are stored as epoch milliseconds, and the event zone is fixed to
	    // Asia/Tokyo whatever the device zone is.
	    event.put("eventTimezone", "Asia/Tokyo");

		cal = Calendar.getInstance();
	    cal.setTime(dtEnd);
	    event.put("dtend", cal.getTimeInMillis());	//long

		event.put("hasAlarm", 1);	// 0 or 1
		SocietyApplication app;
	 try {
		if(sync == 1){
			Uri deleteUri = Uri.parse(eventsProveName);
			app = (SocietyApplication) mContext.getApplicationContext();
			String deleteId;
			if(languageType == LanguageManager.LANGUAGE_JP){
				// The database row is deleted before the ID is parsed. An ID that Long.parseLong
				// cannot parse therefore throws into the catch below after the record is already
				// gone, and the calendar event stays.
				deleteId = app.getDatabaseManager().getSyncIDAtBookmarkNo(roomId, seminarId);
				app.getDatabaseManager().SyncScheduleDelete(roomId, seminarId);
			}else{
				deleteId = app.getDatabaseManagerEn().getSyncIDAtBookmarkNo(roomId, seminarId);
				app.getDatabaseManagerEn().SyncScheduleDelete(roomId, seminarId);
			}
			
	    	deleteUri = ContentUris.withAppendedId(deleteUri, Long.parseLong(deleteId));
		    	contentResolver.delete(deleteUri, null, null);

			    Bundle settingsBundle1 = new Bundle();
			    settingsBundle1.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			    settingsBundle1.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

				Account account = getSelectedAccount(mContext);
			    if (account != null)
					ContentResolver.requestSync(account, deleteUri.getAuthority(), settingsBundle1);
			    // Returns without inserting; the delete path never adds an event or a reminder.
			    return;
		}

	    newUri = contentResolver.insert(Uri.parse(eventsProveName), event);
	    // The insert URI ends in the new row ID, so .../events/42 gives 42. That value is stored
	    // in the database and reused as the reminder's event_id.
	    long eventId = Long.parseLong(newUri.getLastPathSegment());

		SharedPreferences settings1 = mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
		String google_calendar_id = settings1.getString("CalendarID", "");
		int selected_account = settings1.getInt("AccountID", -1);
		
		app = (SocietyApplication) mContext.getApplicationContext();
		if(languageType == LanguageManager.LANGUAGE_JP){
			// The record is keyed by roomId and seminarId, the same keys the sync == 1 branch uses
			// for its lookup and delete.
			app.getDatabaseManager().SyncScheduleAdd(roomId, String.valueOf(eventId), seminarId, String.valueOf(mCurrentCalenderId));
		}else{
			app.getDatabaseManagerEn().SyncScheduleAdd(roomId, String.valueOf(eventId), seminarId, String.valueOf(mCurrentCalenderId));
		}
			
		// The same ContentValues is reused for the reminder. Clearing it drops the event columns,
		// which are not reminder columns.
		event.clear();

		event.put("event_id", eventId);
		// Method 1 is the provider's alert method, and minutes is the lead time before dtstart.
		event.put("method", 1);
		event.put("minutes", 10);
		contentResolver.insert(Uri.parse(reminderProveName), event);
	    
	    //request a sync with Google
	      settingsBundle = new Bundle();
	    settingsBundle.putBoolean(
	        ContentResolver.SYNC_EXTRAS_MANUAL, true);
	    settingsBundle.putBoolean(
	        ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		Account account = getSelectedAccount(mContext);
		// The authority comes from the insert URI, the same com.android.calendar authority that
		// reads use.
		if (account != null)
			ContentResolver.requestSync(account, newUri.getAuthority(), settingsBundle);
	 } catch (Exception e) {
		 e.printStackTrace();
		 
	 }
	}
	/**
	 * Keeps schedule titles non-null so callers can use them without a null check.
	 */
	private static String emptyIfNull(String s){
		if(s == null)
			return "";
		return s;
	}
}
