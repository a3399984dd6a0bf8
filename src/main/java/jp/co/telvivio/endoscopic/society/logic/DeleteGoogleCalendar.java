/*
 * Deletes an event from the Google Calendar chosen in preferences through the Calendar v3 REST
 * API, then removes the matching row from the sync table of the current language's database.
 * delData runs deleteGoogleCalendar on an AsyncTask and hands the result to the listener on the UI
 * thread. SyncGoogleCalendar calls deleteGoogleCalendar and getDatabaseManager directly from its
 * own background task. The calendar id and the access token both come from the PREFERENCES_FILE
 * shared preferences.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.draderel.jses.SocietyApplication;

/**
 * Googleカレンダーから予定を削除し、同期テーブルの行を消す.
 */
public class DeleteGoogleCalendar {

    /**
     * 削除終了を通知するリスナ
     */
    public interface DeleteCalendarListener {
        /** @param result 削除した (またはカレンダーに既に無かった) とき true */
        void onFinishSync(Boolean result);
    }

    public static void delData(DeleteCalendarListener listener, Context context, GoogleCalendarData data) {
        // The application context is passed on, so the running task holds no reference to an
        // activity.
        new TaskDeleteEvent(listener, context.getApplicationContext(), data).execute();
    }

    /**
     * 予定を削除する (通信するので UI スレッドから呼ばない).
     * カレンダーが未設定か予定が未登録なら何もせず false.
     */
    public static boolean deleteGoogleCalendar(Context context, GoogleCalendarData data) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        String calendarId = prefs.getString("CalendarID", "");
        if (calendarId.length() == 0 || data.eventId == null || data.eventId.length() == 0) {
            return false;
        }
        // Called before Token is read, so the request below uses whatever token this check has
        // stored.
        CheckToken.checkRefreshToken(context);
        String token = prefs.getString("Token", "");
        String urlStr = "https://www.googleapis.com/calendar/v3/calendars/" + calendarId
                + "/events/" + data.eventId + "?access_token=" + token;
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(urlStr).openConnection();
            conn.setRequestProperty("Authorization", "OAuth " + token);
            conn.setRequestMethod("DELETE");
            // getResponseCode sends the request. An IOException here means no response at all; it
            // returns false and leaves the table untouched.
            int code = conn.getResponseCode();
            conn.disconnect();
            // 404/410: カレンダー側で既に削除されている
            if (code / 100 != 2 && code != 404 && code != 410) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The row is removed only once the event is gone from the calendar. It is matched by
        // bookmark number, bookmark type and calendar id.
        getDatabaseManager(context).SyncScheduleDelete(data.id, data.bookmarkType, calendarId);
        return true;
    }

    /** 表示言語のデータベース */
    static DatabaseManager getDatabaseManager(Context context) {
        SocietyApplication app = (SocietyApplication) context.getApplicationContext();
        // The Japanese language uses the primary manager, and every other language uses the
        // English one.
        if (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) {
            return app.getDatabaseManager();
        }
        return app.getDatabaseManagerEn();
    }

    /**
     * Runs one deletion off the UI thread; onPostExecute passes the result to the listener on the
     * UI thread.
     */
    private static class TaskDeleteEvent extends AsyncTask<Void, Void, Boolean> {
        private final DeleteCalendarListener mListener;
        private final Context mContext;
        private final GoogleCalendarData mData;

        TaskDeleteEvent(DeleteCalendarListener listener, Context context, GoogleCalendarData data) {
            mListener = listener;
            mContext = context;
            mData = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteGoogleCalendar(mContext, mData);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mListener.onFinishSync(result);
        }
    }
}
