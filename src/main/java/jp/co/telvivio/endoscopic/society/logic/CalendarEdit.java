/*
 * CalendarSync first reads the conference period from the first app-settings row and snapshots the
 * device calendar's events in that range. It then builds entries from bookmarked abstracts (type
 * 0), bookmarked sessions (type 1) and personal schedules (type 2). Entries whose number and type
 * match a sync-table row are dropped, and the rest are inserted through CalendarAdapter. Finally
 * it deletes snapshot events whose ID is not a SyncID in the sync table and requests a calendar
 * sync. Each database read goes to the Japanese or English manager, depending on LanguageManager.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.telvivio.android.util.CalendarAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.MyScaduleData;
import jp.co.telvivio.endoscopic.society.database.ScheduleObject;
import jp.co.telvivio.endoscopic.society.database.SyncScheduleData;
import jp.draderel.jses.SocietyApplication;

/**
 * Copies bookmarked sessions, abstracts and personal entries into the device calendar for the
 * conference period, then deletes the calendar's events from before the copy that the sync table
 * does not hold.
 */
public class CalendarEdit {

    /**
     * Googleカレンダーの同期をするロジッククラス
     * */

        /**
         * Google側のデータをアナログと同期させる
         * */
        public static void CalendarSync(Context context,int CalendarID){
            //イベントリスト取得用クラス
            ArrayList<ScheduleObject> getEventList = new ArrayList<ScheduleObject>();

            ArrayList<MyScaduleData> getMyScaduleData= new ArrayList<MyScaduleData>();

            //同期テーブルからGoogleカレンダーのデータを取得
            ArrayList<SyncScheduleData> scheduleData = null;
            // LANGUAGE_JP selects the Japanese database and any other value the English one; every
            // read below repeats this choice.
            int iLanguageFlag=LanguageManager.getLanguage(context);
            //日本語であるか
            if( iLanguageFlag == LanguageManager.LANGUAGE_JP)
            {
                scheduleData= ((SocietyApplication) context.getApplicationContext()).getDatabaseManager().getScheduleAll();
            }
            //英語であるか
            else
            {
                scheduleData= ((SocietyApplication) context.getApplicationContext()).getDatabaseManagerEn().getScheduleAll();
            }


            //アプリ設定(会期)を取得
            ArrayList<AppSettingInfo> datas = null;
            int iYear=0,iMonth=0,iDay=0,iHour=0,iMinutes=0;
            int iYearEnd=0,iMonthEnd=0,iDayEnd=0,iHourEnd=0,iMinutesEnd=0;
            //もし日本語の場合
            if( iLanguageFlag == LanguageManager.LANGUAGE_JP)
            {
                datas = ((SocietyApplication) context.getApplicationContext()).getDatabaseManager()
                        .selectAppSettingInfoData();

            }
            //英語の場合
            else{
                datas = ((SocietyApplication) context.getApplicationContext()).getDatabaseManagerEn()
                        .selectAppSettingInfoData();
            }

            //同期するスケジュールの期間を指定
            iYear=Integer.valueOf(datas.get(0).mConferenceStartDate.substring(0,4));
            // Settings strings are read at fixed positions: dates as yyyy?MM?dd and times as
            // HH?mm. For example, a start time of 08:30 gives hour 8 and minute 30. An empty
            // settings list or a non-numeric part throws, and neither case is caught.
            iMonth=Integer.valueOf(datas.get(0).mConferenceStartDate.substring(5,7));
            iDay=Integer.valueOf(datas.get(0).mConferenceStartDate.substring(8,10));

            iHour=Integer.valueOf(datas.get(0).mStartTimeHourOfDay.substring(0,2));
            iMinutes=Integer.valueOf(datas.get(0).mStartTimeHourOfDay.substring(3,5));

            iYearEnd=Integer.valueOf(datas.get(0).mConferenceEndDate.substring(0,4));
            iMonthEnd=Integer.valueOf(datas.get(0).mConferenceEndDate.substring(5,7));
            iDayEnd=Integer.valueOf(datas.get(0).mConferenceEndDate.substring(8,10));

            iHourEnd=Integer.valueOf(datas.get(0).mEndTimeHourOfDay.substring(0,2));
            iMinutesEnd=Integer.valueOf(datas.get(0).mEndTimeHourOfDay.substring(3,5));


            // GregorianCalendar months are zero-based, hence month - 1; both bounds use the
            // device's default time zone.
            GregorianCalendar startTime =new GregorianCalendar(iYear, iMonth - 1, iDay, iHour, iMinutes);
            GregorianCalendar endTime =new GregorianCalendar(iYearEnd, iMonthEnd - 1, iDayEnd, iHourEnd, iMinutesEnd);

            //カレンダーのアダプタを作成してユーザーデータを取得
            CalendarAdapter calendarAdapter = new CalendarAdapter( context.getApplicationContext());
            calendarAdapter.setCalenderId(CalendarID);
            // Taken before anything is added, so it holds only events that existed before this
            // sync; those the sync table does not hold are deleted at the end.
            ArrayList<ScheduleObject> events = calendarAdapter.GetCalendarData(startTime
                    .getTimeInMillis(), endTime.getTimeInMillis());


            //同期用のマップ
            LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = new LinkedHashMap<Integer, ArrayList<AbstractBasicData>>();
            if( iLanguageFlag == LanguageManager.LANGUAGE_JP) {
                // SEARCH_BOOKMARK keeps the bookmarked rows; it does not read the text "1".
                map = ((SocietyApplication) context.getApplicationContext()).getDatabaseManager()
                        .selectAbstractLikeSearchText("1",DatabaseManager.SEARCH_BOOKMARK);

            }else
            {
                map = ((SocietyApplication) context.getApplicationContext()).getDatabaseManagerEn()
                        .selectAbstractLikeSearchText("1",DatabaseManager.SEARCH_BOOKMARK);
            }

            // Each map value is handled as one group whose session fields come from its first
            // element, so every list must be non-empty.
            Iterator<Map.Entry<Integer, ArrayList<AbstractBasicData>>> mapIter = map.entrySet()
                    .iterator();

            //ブックマークされた演題とセッションをスケジュールデータに変換
            ArrayList<MyScaduleData> myScaduleData = new ArrayList<MyScaduleData>();
            while (mapIter.hasNext()) {
                Map.Entry<Integer, ArrayList<AbstractBasicData>> entry = mapIter.next();
                ArrayList<AbstractBasicData> dataList = entry.getValue();
                for (int i = 0; i < dataList.size(); i++) {
                    //演題がブックマークされている場合
                    if (dataList.get(i).mIsBookmarked) {
                        MyScaduleData schedule = new MyScaduleData();
                        schedule.nNo = dataList.get(i).mAbstractNo;
                        schedule.mTitle = dataList.get(i).mAbstractTitle;
                        schedule.mStatDate = dataList.get(i).mAbstractStartTime;
                        schedule.mEndDate = dataList.get(i).mAbstractEndTime;
                        schedule.nRoomNo = dataList.get(i).mRoomNo;
                        schedule.mRoomName = dataList.get(i).mRoomName1;
                        schedule.nBookMarkType = 0;
                        myScaduleData.add(schedule);
                    }
                }
                //セッションがブックマークされている場合
                if (dataList.get(0).mIsSessionBookmarked) {
                    MyScaduleData schedule = new MyScaduleData();
                    schedule.nNo = dataList.get(0).mSessionNo;
                    schedule.mTitle = dataList.get(0).mSessionName;
                    schedule.mStatDate = dataList.get(0).mStartDate;
                    schedule.mEndDate = dataList.get(0).mEndDate;
                    schedule.nRoomNo = dataList.get(0).mRoomNo;
                    schedule.mRoomName = dataList.get(0).mRoomName1;
                    schedule.nBookMarkType = 1;
                    myScaduleData.add(schedule);
                }
            }
            // スケジュールの取得
            ArrayList<MyScaduleData> ownSchedules= new ArrayList<MyScaduleData>();
            if( iLanguageFlag == LanguageManager.LANGUAGE_JP) {
                ownSchedules = ((SocietyApplication) context.getApplicationContext()).getDatabaseManager().MyScaduleGet();
            }else
            {
                ownSchedules = ((SocietyApplication) context.getApplicationContext()).getDatabaseManagerEn().MyScaduleGet();
            }

            // Personal entries are given type 2 here, so they are matched against sync rows by
            // that type.
            for(int i=0;i<ownSchedules.size();i++){
                ownSchedules.get(i).nBookMarkType=2;
                myScaduleData.add(ownSchedules.get(i));
            }

            //後々データが同期されているかを調べるためのコピー配列
            ArrayList<SyncScheduleData> syncTemp =  new ArrayList<>(scheduleData);

            //まずすでに登録されている同期スケジュールから再度同期しないように削除
            for(int i=0;i<syncTemp.size();i++){
                // An entry is dropped when both its number and its type equal those of a sync row,
                // so an abstract and a session with the same number stay distinct.
                for(int j =0;j<myScaduleData.size();j++){
                    //すでに同期しているスケジュールデータ削除
                    if(myScaduleData.get(j).nNo == scheduleData.get(i).Bookmark_No && myScaduleData.get(j).nBookMarkType==scheduleData.get(i).BookmarkType){
                        myScaduleData.remove(j);
                    }
                }
            }

            /**同期ここから
             * myScaduleDataは同期する予定のあるアナログのデータ
             * */

            //同期をするためのロジック
            for (int i = 0; myScaduleData.size() > i; i++) {
                // Each remaining entry is parsed and inserted; a failed parse affects only that
                // entry.
                Date startDate = null;
                Date endDate = null;
                try {
                    // The deprecated Date(String) parser; an unparsable value skips this entry
                    // only.
                    startDate = new Date(myScaduleData.get(i).mStatDate);
                    endDate = new Date(myScaduleData.get(i).mEndDate);
                } catch (IllegalArgumentException e) {
                    continue;
                }

                calendarAdapter.setCalenderId(CalendarID);
                // Each inserted event carries nNo and nBookMarkType, the same pair that identifies
                // rows in the sync table.
                calendarAdapter.putEventWith10minNotification(
                        myScaduleData.get(i).mTitle,
                        myScaduleData.get(i).mRoomName,
                        startDate, endDate, 0, myScaduleData.get(i).nNo,myScaduleData.get(i).nBookMarkType);


            }


            // Works on copies, so removing matches leaves scheduleData and the events snapshot
            // untouched.
            ArrayList<SyncScheduleData> scData= new ArrayList<>(scheduleData);
            ArrayList<ScheduleObject> event=new ArrayList<>(events);

            //同期済みの予定 (上で再登録しないもの) は削除しない
            for (int i=0;scData.size()>i;i++){
                // The j-- after remove keeps the index on the element that shifted into j, so
                // adjacent matches are all removed. For example, snapshot IDs [5, 7, 9] with
                // SyncID 7 leave [5, 9].
                for (int j=0;event.size()>j;j++){
                    if (scData.get(i).SyncID.equals(String.valueOf(event.get(j).eventId))) {
                        event.remove(j--);
                    }
                }
            }

            //同期前に取得した実機の予定を削除する
            if(event.size()>0) {
                // Deletes only events found before the new ones were inserted, except the synced ones.
                for (int i = 0; event.size() > i; i++) {
                    //実機の予定を削除
                    Uri uri2 = Uri.parse("content://com.android.calendar/events");
                    ContentResolver cv = context.getContentResolver();
                    uri2 = ContentUris.withAppendedId(uri2, event.get(i).eventId);
                    cv.delete(uri2, null, null);

                    //削除後の同期を強制的にさせる
                    Bundle extras = new Bundle();
                    // force and SYNC_EXTRAS_EXPEDITED ask the sync manager to run at once instead
                    // of waiting for its schedule.
                    extras.putBoolean("force", true);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    // Requests an immediate sync of the calendar provider for the chosen account
                    // so the deletions reach the server; with none chosen no sync is requested.
                    Account account = CalendarAdapter.getSelectedAccount(context);
                    // The request is made inside the loop, once per deleted event.
                    if (account != null)
                        ContentResolver.requestSync(account, uri2.getAuthority(), extras);
                }


            }

        }


}
