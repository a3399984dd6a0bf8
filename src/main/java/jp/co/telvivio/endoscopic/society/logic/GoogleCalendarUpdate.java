/*
 * Sends a PUT to the Google Calendar v3 events endpoint that overwrites an event's start, end,
 * summary and location. The event data comes from a GoogleCalendarData record, and the calendar ID
 * and token come from the "PREFERENCES_FILE" preferences. updateGoogleCalendar does this on the
 * calling thread and returns the event id parsed from the response, or null. updateSchedule
 * instead stores its arguments in the static fields and starts TaskUpdateGoogleCalendar, whose
 * background method sends the same request built from those fields and returns null. Those static
 * fields must be set before the task executes, and every caller shares them.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;

import org.json.JSONObject;

public class GoogleCalendarUpdate {
	/**
	 * Read by the task's doInBackground rather than passed as task parameters; each updateSchedule
	 * call overwrites these fields.
	 */
	private static GoogleCalendarData			mData;
	private static Context						mContext;
	private static UpdateCalendarListener		mLisner;
	private static TaskUpdateGoogleCalendar		mUpdateTask;
	private static int							mType;

	protected static class TaskUpdateGoogleCalendar extends AsyncTask<String, Void, JSONObject>  {

		@Override
		protected JSONObject doInBackground(String... params) {

			// トークンと調整カレンダーＩＤを取得
			CheckToken.checkRefreshToken(mContext);

			String eventId = mData.eventId;
			SharedPreferences prefer = mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
			final String calendarId = prefer.getString("CalendarID", "");
			final String token		= prefer.getString("Token", "");

			String urlString = "https://www.googleapis.com/calendar/v3/calendars/" +
							   calendarId +
							   "/events/" + eventId +
							   "?access_token=" + token;

			// 通信用Json構築
			final String start  = mData.start.substring(0, 4)    + "-"+
								  mData.start.substring(5, 7)    + "-"+
								  mData.start.substring(8, 10)   + "T"+
								  mData.start.substring(11, 13)  + ":"+
								  mData.start.substring(14, 16)  + ":00+09:00";

			// Uses the same slicing as start: only characters 0-4, 5-7, 8-10, 11-13 and 14-16 are
			// kept, so any separator characters work, but a string shorter than 16 characters
			// throws StringIndexOutOfBoundsException.
			final String end    = mData.end.substring(0, 4)      + "-"+
								  mData.end.substring(5, 7)      + "-"+
								  mData.end.substring(8, 10)     + "T"+
								  mData.end.substring(11, 13)    + ":"+
								  mData.end.substring(14, 16)    + ":00+09:00";

			final String tstart = "\"start\": { \"dateTime\": \"" + start + "\" },";
			final String tend   = "\"end\": { \"dateTime\": \""   + end   + "\"  },";

			// The body is encoded as UTF-8 so that the Content-Length header counts bytes rather
			// than characters; each kana or kanji character in a title adds three bytes.
			final byte[] write = ("{"+ tstart + tend +
								  "\"summary\": "       + JSONObject.quote(String.valueOf(mData.title))    + " " +
								  ",\"location\": "     + JSONObject.quote(String.valueOf(mData.location)) +
								  "}").getBytes(StandardCharsets.UTF_8);


			try {
		    	URL url = new URL(urlString);
		    	//情報取得用
		    	HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		    	// The token is sent twice, in the access_token query parameter and in this header.
		    	conn.setRequestProperty("Authorization", "OAuth " + token);
		    	conn.setDoOutput(true);
		    	conn.setRequestMethod("PUT");
		    	conn.setRequestProperty("Content-Length", String.valueOf(write.length));
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

				// The body must be written before getInputStream, because that call completes the
				// request and waits for the response; an error status makes it throw IOException,
				// which the catch below handles.
				conn.getOutputStream().write(write);
				conn.getOutputStream().flush();

				//                  ストリームからの読み込み処理
		    	BufferedReader in =  new BufferedReader(new InputStreamReader(conn.getInputStream()));

		    	while(true) {
		    		String line = in.readLine();
		    		if(line == null )
		    			break;
		    		 if( line.matches( ".*\"id\".*" ) ) {
		    			 line = line.replace("\"id\":", "");
		    			 line = line.replace("\"", "");
		    			 line = line.replace(" ", "");
		    			 line = line.replace(",", "");
		    		  }
		    	}


			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The task's result is null both when the PUT succeeds and when it fails.
			return null;
		}
	}

	/**
	 * Blocks on network I/O on the calling thread, so Android rejects it on the main thread with
	 * NetworkOnMainThreadException. Returns the event id, or null when the URL is malformed, the
	 * request fails or no id line is found.
	 */
	public static String updateGoogleCalendar(Context context, GoogleCalendarData data)
	{
		// トークンと調整カレンダーＩＤを取得
		CheckToken.checkRefreshToken(context);

		// Read after checkRefreshToken, so a token that call saves under "Token" is the one sent.
		SharedPreferences prefer = context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
		final String calendarId = prefer.getString("CalendarID", "");
		final String token		= prefer.getString("Token", "");

		final String urlString = "https://www.googleapis.com/calendar/v3/calendars/" +
								 calendarId +
								 "/events/" + data.eventId + "?access_token=" + token;

		// For example, "2015/04/23 09:30" becomes "2015-04-23T09:30:00+09:00"; seconds are always
		// 00 and the offset is fixed at +09:00.
		final String start  = String.format("%s-%s-%sT%s:%s:00+09:00",
			 				  data.start.substring(0, 4),
			 				  data.start.substring(5, 7),
			 				  data.start.substring(8, 10),
			 				  data.start.substring(11, 13),
				 			  data.start.substring(14, 16));

		final String end   =  String.format("%s-%s-%sT%s:%s:00+09:00",
							  data.end.substring(0, 4),
							  data.end.substring(5, 7),
							  data.end.substring(8, 10),
							  data.end.substring(11, 13),
							  data.end.substring(14, 16));

		// JSONObject.quote adds the surrounding quotes and escapes the title and location, so no
		// extra quotes are written around them here.
		final StringBuilder writeText = new StringBuilder();

		writeText . append("{");
		writeText . append(String.format("\"start\": { \"dateTime\": \"%s\" },",start));
		writeText . append(String.format("\"end\": { \"dateTime\": \"%s\" },",end));
		writeText . append(String.format("\"summary\": %s,", JSONObject.quote(String.valueOf(data.title))));
		writeText . append(String.format("\"location\": %s", JSONObject.quote(String.valueOf(data.location))));
		writeText . append("}");

		final byte[] write = new String(writeText).getBytes(StandardCharsets.UTF_8);

		try {
	    	URL url = new URL(urlString);
	    	//情報取得用
	    	HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
	    	conn.setRequestProperty("Authorization", "OAuth " + token);
	    	conn.setDoOutput(true);
	    	conn.setRequestMethod("PUT");
	    	conn.setRequestProperty("Content-Length", String.valueOf(write.length));
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			conn.getOutputStream().write(write);
			conn.getOutputStream().flush();

			//                  ストリームからの読み込み処理
	    	BufferedReader in =  new BufferedReader(new InputStreamReader(conn.getInputStream()));

	    	while(true) {
	    		String line = in.readLine();
	    		if(line == null )
	    			break;
	    		 // The first response line containing the literal quoted key id is taken as the
	    		 // event id, so   "id": "abc123", is reduced to abc123. This relies on each key
	    		 // sitting on its own line; keys such as "iCalUID" do not match because the quotes
	    		 // must enclose exactly id.
	    		 if( line.matches( ".*\"id\".*" ) ) {
	    			 line = line.replace("\"id\":", "");
	    			 line = line.replace("\"", "");
	    			 line = line.replace(" ", "");
	    			 line = line.replace(",", "");
	    			 return line;
	    		  }
	    	}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the static fields the task reads, then starts a new task on AsyncTask's default serial
	 * executor.
	 */
	public static void updateSchedule(UpdateCalendarListener lisner, Context context, GoogleCalendarData data) {
		mData = data;
		mContext = context;
		mLisner  = lisner;

		// タスクがnullでなかったらタスクを解除
		if (mUpdateTask != null) {
			// cancel(true) allows a running task's thread to be interrupted.
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}

		// 通信タスクをスレッド化
		new TaskUpdateGoogleCalendar().execute("");
	}

	/**
	 * Only cancels a stored task; the static data, context and listener stay set.
	 */
	@SuppressWarnings("unused")
	public static void releaseData() {
		if (mUpdateTask != null) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}
	}

	public interface UpdateCalendarListener {
		void onFinishSync(Boolean isCencel);
	}

}
