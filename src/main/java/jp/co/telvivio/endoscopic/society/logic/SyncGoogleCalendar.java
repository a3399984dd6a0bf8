/*
 * Runs a one-way sync on an AsyncTask. It first builds the wanted list from bookmarked abstracts,
 * bookmarked sessions and the user's own schedule entries, then compares that list with the sync
 * table rows for the calendar id stored in preferences. Rows with no wanted entry are deleted
 * through DeleteGoogleCalendar. Wanted entries that already have a row are updated through
 * GoogleCalendarUpdate; the others are added through AddGoogleCalendar and recorded with the
 * returned event id. A failed step does not stop the rest, but the listener then receives false.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.co.telvivio.endoscopic.society.database.MyScaduleData;
import jp.co.telvivio.endoscopic.society.database.SyncScheduleData;

/**
 * お気に入り (演題・セッション) と自分の予定を Googleカレンダーに合わせる.
 * 同期テーブルに無いものは登録し、あるものは日時・会場を更新し、お気に入りから外れたものは削除する.
 * 同期は順に一つずつ実行される.
 */
public class SyncGoogleCalendar {

    /**
     * 同期終了を通知するリスナ
     */
    public interface NewGoogleCalendarSyncListener {
        /** @param success すべて同期できたとき true. カレンダー未設定のときは false */
        void onFinishSync(Boolean success);
    }

    public static void syncData(NewGoogleCalendarSyncListener listener, Context context) {
        // The application context is kept, so the task keeps no activity alive while it runs.
        new TaskSyncEvent(listener, context.getApplicationContext()).execute();
    }

    private static class TaskSyncEvent extends AsyncTask<Void, Void, Boolean> {
        private final NewGoogleCalendarSyncListener mListener;
        private final Context mContext;

        TaskSyncEvent(NewGoogleCalendarSyncListener listener, Context context) {
            mListener = listener;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences prefs = mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
            String calendarId = prefs.getString("CalendarID", "");
            // Without a calendar id or a token, nothing is read or sent and the listener receives
            // false.
            if (calendarId.length() == 0 || prefs.getString("Token", "").length() == 0) {
                return false;
            }
            DatabaseManager db = DeleteGoogleCalendar.getDatabaseManager(mContext);
            ArrayList<MyScaduleData> schedules = getSchedules(db);
            // Snapshot taken before the deletions. Rows deleted in the first loop stay in this
            // list, but findSynced is only asked about wanted entries, and the first loop never
            // deletes their rows.
            ArrayList<SyncScheduleData> synced = db.getScheduleAll();
            boolean success = true;

            // お気に入りから外れた予定を削除 (このカレンダーのもの)
            for (SyncScheduleData row : synced) {
                // Rows for another calendar id are skipped, so after a switch of calendars the old
                // calendar's events are not deleted.
                if (calendarId.equals(row.CalendarID) && findSchedule(schedules, row.Bookmark_No, row.BookmarkType) == null) {
                    GoogleCalendarData data = new GoogleCalendarData();
                    data.id = row.Bookmark_No;
                    data.bookmarkType = row.BookmarkType;
                    data.eventId = row.SyncID;
                    // &= keeps the loop going after a failure. A row whose deletion failed stays
                    // in the table, so the next sync tries to delete it again.
                    success &= DeleteGoogleCalendar.deleteGoogleCalendar(mContext, data);
                }
            }

            for (MyScaduleData schedule : schedules) {
                // 日時の無いものはカレンダーに入れられない
                if (schedule.mStatDate.length() < 16) {
                    continue;
                }
                GoogleCalendarData data = new GoogleCalendarData();
                data.id = schedule.nNo;
                data.bookmarkType = schedule.nBookMarkType;
                data.start = schedule.mStatDate;
                // A missing end time falls back to the start time, which makes a zero-length
                // event.
                data.end = (schedule.mEndDate.length() < 16) ? schedule.mStatDate : schedule.mEndDate;
                data.title = schedule.mTitle;
                data.location = schedule.mRoomName;

                // The lookup also needs the calendar id, so an entry synced only to another
                // calendar is added again to this one.
                SyncScheduleData row = findSynced(synced, schedule.nNo, schedule.nBookMarkType, calendarId);
                if (row != null) {
                    data.eventId = row.SyncID;
                    // Only a null result from the update counts as a failure; the row is kept in
                    // either case.
                    success &= GoogleCalendarUpdate.updateGoogleCalendar(mContext, data) != null;
                } else {
                    String eventId = AddGoogleCalendar.addGoogleCalendar(mContext, data);
                    // A failed add writes no row, so the next sync tries to add the entry again.
                    if (eventId == null) {
                        success = false;
                    } else {
                        db.SyncScheduleAdd(schedule.nNo, eventId, schedule.nBookMarkType, calendarId);
                    }
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mListener.onFinishSync(result);
        }
    }

    /** お気に入りの演題 (種別0)・セッション (1) と自分の予定 (2) */
    private static ArrayList<MyScaduleData> getSchedules(DatabaseManager db) {
        ArrayList<MyScaduleData> schedules = new ArrayList<MyScaduleData>();
        // Each map value is a group of abstracts, and the group's first element supplies the
        // session's own fields.
        for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText("1", DatabaseManager.SEARCH_BOOKMARK).values()) {
            for (AbstractBasicData data : session) {
                // 演題の日時・題名が無いときはセッションのもの (詳細画面での登録と同じ)
                if (data.mIsBookmarked) {
                    // Abstracts use type 0 and their abstract number. The room is both names
                    // joined by a space, so an empty second name leaves a trailing space.
                    schedules.add(schedule(data.mAbstractNo, 0,
                            data.mAbstractTitle.length() > 0 ? data.mAbstractTitle : data.mSessionName,
                            data.mAbstractStartTime.length() > 0 ? data.mAbstractStartTime : data.mStartDate,
                            data.mAbstractEndTime.length() > 0 ? data.mAbstractEndTime : data.mEndDate,
                            data.mRoomName1 + " " + data.mRoomName2));
                }
            }
            // The session bookmark is checked once per group and is added with type 1 and the
            // session number.
            AbstractBasicData data = session.get(0);
            if (data.mIsSessionBookmarked) {
                schedules.add(schedule(data.mSessionNo, 1, data.mSessionName, data.mStartDate, data.mEndDate,
                        data.mRoomName1 + " " + data.mRoomName2));
            }
        }
        // The user's own entries are appended as MyScaduleGet returns them, with the type each one
        // already carries.
        schedules.addAll(db.MyScaduleGet());
        return schedules;
    }

    private static MyScaduleData schedule(int no, int type, String title, String start, String end, String room) {
        MyScaduleData schedule = new MyScaduleData();
        schedule.nNo = no;
        schedule.nBookMarkType = type;
        schedule.mTitle = title;
        schedule.mStatDate = start;
        schedule.mEndDate = end;
        schedule.mRoomName = room;
        return schedule;
    }

    /**
     * Compares the number and the type, so equal numbers under different bookmark types stay
     * separate entries.
     */
    private static MyScaduleData findSchedule(ArrayList<MyScaduleData> schedules, int no, int type) {
        for (MyScaduleData schedule : schedules) {
            if (schedule.nNo == no && schedule.nBookMarkType == type) {
                return schedule;
            }
        }
        return null;
    }

    /** 今のカレンダーに登録済みの行 */
    private static SyncScheduleData findSynced(ArrayList<SyncScheduleData> synced, int no, int type, String calendarId) {
        for (SyncScheduleData row : synced) {
            if (row.Bookmark_No == no && row.BookmarkType == type && calendarId.equals(row.CalendarID)) {
                return row;
            }
        }
        return null;
    }
}
