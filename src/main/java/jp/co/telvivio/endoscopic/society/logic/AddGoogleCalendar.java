/*
 * Creates events in the user's Google Calendar through the Calendar REST API. addGoogleCalendar
 * posts synchronously and returns the new event ID. addData instead stores its inputs in static
 * fields and starts a TaskAddEvent. That task copies the fields when created, posts the same JSON
 * in the background, and records each Google ID in the sync table of the database for the current
 * language. It then reports through the listener. Both paths first call
 * CheckToken.checkRefreshToken, then read the calendar ID and token from the PREFERENCES_FILE
 * preferences.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.draderel.jses.SocietyApplication;

import org.json.JSONObject;

/**
 * Googleカレンダーへの登録・同期をするためのロジッククラス
 * */
public class AddGoogleCalendar {
    //自分のスケジュールデータ
    private static GoogleCalendarData mData;
    //起動しているアクティビティのコンテキストを保持
    private static Context mContext;
    //タスククラスの保持
    private static TaskAddEvent mAddTask;
    //終了時のイベント保持
    private static AddCalendarListener mLisner;
    //予定のタイプ
    private static int mType;
    /**
     * Google同期終了を通知するリスナ
     * */
    public interface AddCalendarListener{
        /**
         * スレッド終了時に呼び出される
         * */
        public void onFinishSync(Boolean bSync);
    }

    /**
     * Googleカレンダーに受取ったデータを登録し、作成されたイベントのIDを返す
     * */
    public static String addGoogleCalendar(Context context,GoogleCalendarData data) {
        // The token check may refresh and save a new token, so it must run before Token is read
        // below. Both calls make blocking network requests, so this method needs a background
        // thread.
        CheckToken.checkRefreshToken(context);

        // When nothing is stored, both values are empty strings and the URL is built with empty
        // parts.
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES_FILE",context.MODE_PRIVATE);
        String CalendarID =prefs.getString("CalendarID","");
        String strAccessToken =prefs.getString("Token","");

        // JSONデータを追加
        String start = String.format("%s-%s-%sT%s:%s:00+09:00",
                data.start.substring(0, 4),
                data.start.substring(5, 7),
                data.start.substring(8, 10),
                data.start.substring(11, 13),
                data.start.substring(14, 16));
        String end = String.format("%s-%s-%sT%s:%s:00+09:00",
                data.end.substring(0, 4),
                data.end.substring(5, 7),
                data.end.substring(8, 10),
                data.end.substring(11, 13),
                data.end.substring(14, 16));
        // JSONObject.quote escapes and wraps the text in quotes. The location piece also closes
        // the object, so it must come last when the pieces are joined.
        String location = "\"location\": " + JSONObject.quote(data.location) + "}";

        String startDate = "\"start\": { \"dateTime\": \"" + start + "\" },";
        String endDate = "\"end\": { \"dateTime\": \"" + end + "\" },";
        String title = "\"summary\": " + JSONObject.quote(data.title) + ",";

        // Produces {"start":{"dateTime":...},"end":{"dateTime":...},"summary":...,"location":...}
        // as the event body.
        String new_data = "{" + startDate + endDate + title + location;

        byte[] postData = new_data.getBytes(StandardCharsets.UTF_8);
        // The token is sent both in the query string and in the Authorization header.
        final String urlStr = "https://www.googleapis.com/calendar/v3/calendars/"+
                CalendarID+"/events?access_token="+strAccessToken;

        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(urlStr).openConnection();
            conn.setRequestProperty("Authorization", "OAuth " + strAccessToken);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Content-Length is the UTF-8 byte count, not the character count, so non-ASCII titles
            // are measured correctly.
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Body部分に書き込み
            OutputStream os = conn.getOutputStream();
            os.write(postData);
            os.flush();



            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // レスポンスを読み込み
            while ((line = reader.readLine()) != null) {
                // Relies on the response having one field per line. For example, the line "id":
                // "abc123", loses its key, quotes, spaces and commas and becomes abc123. The first
                // line containing "id" wins.
                if(line.matches(".*\"id\".*")){
                    String ID=line.replace("\"id\":","");
                    ID=ID.replace("\"","");
                    ID=ID.replace(" ","");
                    ID=ID.replace(",","");
                    return ID;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Also reached when no response line contains "id".
        return null;
    }
    /**
     * Stores the inputs in static fields, which the task copies when it is created, so a second
     * call before the task runs does not change what the first one sends.
     */
    public static void addData(AddCalendarListener clisner,Context mCont,GoogleCalendarData data,int type){
        //同期させるスケジュールのデータを保持
        mData=data;

        //このアクティビティのコンテキストを保持
        mContext=mCont;

        //終了時のリスナ
        mLisner=clisner;

        //予定のタイプ
        mType = type;

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a cancelled
        // task never reports to its listener.
        if(mAddTask!= null ){
            mAddTask.cancel(true);
            mAddTask=null;
        }


        // The task's field initializers copy the static fields here, on the calling thread, before
        // execute. The empty-string argument is not read by doInBackground.
        new TaskAddEvent().execute("");
    }

    /**
     * Cancels the held task if there is one; the static data, context and listener are left in
     * place.
     */
    public static void releaseData(){
        if(mAddTask!= null ){
            mAddTask.cancel(true);
            mAddTask=null;
        }
    }
    /**
     * Google側のスケジュールを登録・アップデートしてGoogleカレンダーの同期テーブルを更新する
     * */
    public static class TaskAddEvent extends AsyncTask<String,Void,JSONObject>{
        //このタスクのデータ (作成時の値を保持)
        private final GoogleCalendarData mData = AddGoogleCalendar.mData;
        /**
         * Used for preferences, the language setting and the database managers; its application
         * context is cast to SocietyApplication.
         */
        private final Context mContext = AddGoogleCalendar.mContext;
        private final AddCalendarListener mLisner = AddGoogleCalendar.mLisner;
        /**
         * Saved in the sync row next to the Google event ID as its type.
         */
        private final int mType = AddGoogleCalendar.mType;
        //同期テーブルに登録できたか
        private boolean mSync = false;

        /**
         * Runs on a worker thread, so the token check and POST stay off the UI thread. It always
         * returns null; success is carried by mSync instead.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            //アクセストークンが切れているかをチェック
            CheckToken.checkRefreshToken(mContext);
            // Same request as addGoogleCalendar, but built from the fields copied at creation.
            SharedPreferences prefs = mContext.getSharedPreferences("PREFERENCES_FILE",Context.MODE_PRIVATE);
            String CalendarID =prefs.getString("CalendarID","");
            String strAccessToken =prefs.getString("Token","");

            String Startdate,Enddate;
            // Same fixed-position conversion as addGoogleCalendar, with the same length
            // requirement.
            Startdate=mData.start.substring(0,4)+"-"+mData.start.substring(5,7)+"-"+mData.start.substring(8,10)+"T"+
                    mData.start.substring(11,13)+":"+mData.start.substring(14,16)+":00+09:00";
            Enddate=mData.end.substring(0,4)+"-"+mData.end.substring(5,7)+"-"+mData.end.substring(8,10)+"T"+
                    mData.end.substring(11,13)+":"+mData.end.substring(14,16)+":00+09:00";


            String title = "\"summary\": "+JSONObject.quote(mData.title)+" ,";
            String location = "\"location\": "+JSONObject.quote(mData.location)+"}";

            String startDate = "\"start\": { \"dateTime\": \""+Startdate+"\" },";
            String endDate = "\"end\": { \"dateTime\": \""+Enddate+"\"  },";

            //文字列のアップデート
            String new_data= "{"+startDate+endDate+title+ location;


            byte[] postData = new_data.getBytes(StandardCharsets.UTF_8);
            final String urlStr = "https://www.googleapis.com/calendar/v3/calendars/"+
                    CalendarID+"/events?access_token="+strAccessToken;

            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(urlStr).openConnection();
                conn.setRequestProperty("Authorization", "OAuth " + strAccessToken);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Body部分に書き込み
                OutputStream os = conn.getOutputStream();
                os.write(postData);
                os.flush();



                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String line;
                // レスポンスを読み込み
                while ((line = reader.readLine()) != null) {

                    // Unlike addGoogleCalendar, the loop does not stop at the first match: each
                    // line containing "id" is stripped the same way and recorded.
                    if(line.matches(".*\"id\".*")){
                        String ID=line.replace("\"id\":","");
                        ID=ID.replace("\"","");
                        ID=ID.replace(" ","");
                        ID=ID.replace(",","");
                        // The language setting picks the Japanese or the English database. That
                        // database gets the row pairing mData.id with the Google ID, mType and the
                        // calendar.
                        int iLanguageFlag=LanguageManager.getLanguage(mContext.getApplicationContext());
                        if( iLanguageFlag == LanguageManager.LANGUAGE_JP)
                        {
                            ((SocietyApplication) mContext.getApplicationContext()).getDatabaseManager().
                                        SyncScheduleAdd(mData.id,ID,mType,CalendarID);
                        }
                        else
                        {
                            ((SocietyApplication) mContext.getApplicationContext()).getDatabaseManagerEn().
                                        SyncScheduleAdd(mData.id,ID,mType,CalendarID);
                        }
                        // Set only after the database call returns, so the listener hears true
                        // only when a row was written.
                        mSync = true;

                    }

                }
            } catch (MalformedURLException e) {
                // On any failure mSync stays false and the listener receives false.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread after doInBackground, using the listener copied at creation.
            mLisner.onFinishSync(mSync);
        }

    }
}
