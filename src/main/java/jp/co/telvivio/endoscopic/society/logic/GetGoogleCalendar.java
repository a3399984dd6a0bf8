/*
 * Queries the Google Calendar API for one calendar's events between the start and end of a
 * GoogleCalendarData entry. getData stores the listener, context, data and type in static fields
 * and then starts a TaskGetEvent. On its background thread, the task reads those fields together
 * with the access token and calendar ID saved in the "PREFERENCES_FILE" preferences.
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

import javax.net.ssl.HttpsURLConnection;

import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;

import org.json.JSONObject;

public class GetGoogleCalendar {

    public interface AddCalendarListener {
        public void onFinishSync(Boolean flag);
    }

    /**
     * These fields are shared by every call: a later getData overwrites them while an earlier task
     * may still be reading them.
     */
    private static GoogleCalendarData mData;
    private static Context mContext;
    private static AddCalendarListener mLisner;
    private static TaskGetEvent mGetTask;
    private static int mType;


    public static void getData(AddCalendarListener lisner ,Context context, GoogleCalendarData setData , int type){
        mData = setData;
        mContext = context;
        mLisner =lisner;
        mType = type;

        // cancel(true) interrupts the running task's thread where possible.
        if(mGetTask != null) {
            mGetTask.cancel(true);
            mGetTask = null;
        }

        SharedPreferences prefs = mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        // The token is empty when none is saved, and the request is still sent.
        String token = prefs.getString("Token", "");
        new TaskGetEvent().execute(token);
    }

    public static void releaseData() {
        if(mGetTask != null) {
            mGetTask.cancel(true);
            mGetTask = null;
        }
    }

    public static class TaskGetEvent extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {


            String url = "";
            SharedPreferences prefs = mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
            String calendarId = prefs.getString("CalendarID", "");
            // start must have at least 16 characters, with digits at fixed positions as in
            // "yyyy/MM/dd HH:mm". They are rewritten to "yyyy-MM-ddTHH:mm:00+09:00" with the
            // offset fixed at +09:00. A shorter string throws StringIndexOutOfBoundsException.
            String timeMin = mData.start.substring(0,4) + "-" + mData.start.substring(5,7) + "-" + mData.start.substring(8,10) + "T" + mData.start.substring(11,13) + ":" + mData.start.substring(14, 16) + ":00+09:00";
            String timeMax = mData.end.substring(0,4) + "-" + mData.end.substring(5,7) + "-" + mData.end.substring(8,10) + "T" + mData.end.substring(11,13) + ":" + mData.end.substring(14, 16) + ":00+09:00";
            // The token travels as the access_token query parameter; the calendar ID becomes part
            // of the path.
            url = "https://www.googleapis.com/calendar/v3/calendars/" + calendarId + "/events?timeMin=" + timeMin + "&timeMax=" + timeMax + "&access_token=" + params[0];

            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();

                conn.setRequestMethod("GET");
                conn.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;

                while ((line = in.readLine()) != null) {

                }
            } catch (MalformedURLException e) {
                // URL and network failures are only printed; nothing reaches the caller.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
