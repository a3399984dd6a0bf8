/*
 * Robolectric tests of bookmark sync with the test server and of the calendars that mirror
 * bookmarks, on society 212. The sync runs when the top menu is left and returned to
 * (leaveAndReturn). Its AsyncTasks, and any calendar sync they trigger, finish only after drain.
 * Calendar sync happens to a linked Google calendar (StubGoogle) and to the device calendar
 * provider, which is observed through ShadowContentResolver. setUp starts the server before
 * selecting the society. tearDown stops the server and removes the databases, so each test begins
 * from the same data.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import jp.co.telvivio.android.util.CalendarAdapter;
import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.SyncScheduleData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubGoogle;
import jp.co.telvivio.stub.StubServer;

/** The bookmark sync on the return to the top menu and the calendars that follow the bookmarks, on society 212 with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {
    private SocietyApplication app;
    /**
     * The society's DatabaseManager. Tests read bookmark and sync rows from it to check results.
     */
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = DatabaseManagerTest.selectSociety212();
        db = app.getDatabaseManager();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    /** The user leaves the top menu (Home, or a screen such as Settings) and comes back to it. */
    static void leaveAndReturn(ActivityController<TopActivity> top) {
        // userLeaving, then the pause/stop, then restart/start/resume: a return along this path is
        // what the tests see begin a sync, because its toast is checked straight after.
        top.userLeaving().pause().stop().restart().start().resume();
    }

    /** Waits for the AsyncTasks started so far (they run one after another) and their answers on the main looper. */
    static void drain() throws InterruptedException {
        // A one-element array because the lambda cannot assign a local variable.
        boolean[] done = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in order. When this marker runs, every
        // AsyncTask queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Looping.until(() -> done[0]);
        // Idling delivers those tasks' results on the main thread. Tasks that those results start
        // are not waited for, so some tests call drain twice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Google calendar linked in Settings (SettingsActivityTest); its access token has expired since. */
    private SharedPreferences linkGoogleCalendar() {
        SharedPreferences prefs = app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        // The token is set to an expired value so the first calendar call must use the refresh
        // token; the second element from StubGoogle.authorize. One test checks the token was
        // replaced.
        prefs.edit().putString("CalendarID", "primary").putString("Token", "ya29.expired")
                .putString("Refresh_Token", StubGoogle.authorize(app.getString(R.string.GOOGLE_SERVER_CLIENT_ID))[1]).commit();
        return prefs;
    }

    /** The linked Google calendar's event for the bookmark, null when none. */
    private String googleEventId(int no, int type) {
        for (SyncScheduleData row : db.getScheduleAll()) {
            // The first row matching the number, the type and the "primary" calendar wins. Rows
            // for other calendars are ignored.
            if (row.Bookmark_No == no && row.BookmarkType == type && row.CalendarID.equals("primary")) return row.SyncID;
        }
        return null;
    }

    /** The memo editor of the session's page, as its header's MEMO button opens it. */
    private MemoEditActivity sessionMemo(int sessionNo) {
        SearchSubListExpandAnimeActivity page = Robolectric.buildActivity(SearchSubListExpandAnimeActivity.class,
                new Intent(app, SearchSubListExpandAnimeActivity.class).putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", sessionNo)).setup().get();
        page.findViewById(R.id.session_sublist_memo).performClick();
        // The editor is built from the intent the page started when its MEMO button was clicked.
        return Robolectric.buildActivity(MemoEditActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The device has one calendar of its own, id 3. */
    private static void oneDeviceCalendar(ShadowContentResolver provider) {
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList("_id", "calendar_displayName"));
        calendars.setResults(new Object[][] {{3, "doctor@example.com"}});
        // Only queries on the calendars URI get this cursor: one row with _id 3.
        provider.setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);
    }

    /**
     * Returns turnOn for the bookmark of that number and type. A bookmark never made and one
     * turned off both read as false.
     */
    private boolean on(int no, int type) {
        for (BookmarkData data : db.bookmarkDatasWithType(type)) {
            if (data.no == no) return data.turnOn;
        }
        return false;
    }

    @Test
    public void theReturnToTheTopMenuMergesTheServersBookmarksOrTellsWhatFailed() throws Exception {
        db.writeBookmarkAtNo(1001, false, "", "2026/12/02 00:00:00", 0);   // un-bookmarked here after the server's bookmark
        // Saving this memo before the sync is what the server-side check for session 202 below
        // relies on.
        MemoEditActivity memo = sessionMemo(202);
        ((EditText) memo.findViewById(R.id.memo_text)).setText("質問を準備する");
        memo.findViewById(R.id.btnSave).performClick();
        // bookmark_id in the default preferences selects the server's bookmark set to merge with.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bookmark_id", "jses-0001").commit();
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        leaveAndReturn(top);
        // The "during sync" toast appears on return, before any task has finished.
        assertEquals(app.getString(R.string.TITLE_BOOKMARKDURINGSYNC), ShadowToast.getTextOfLatestToast());
        drain();
        // Type 0 for 1008 and type 1 for 175: both exist only on the server before the sync, so
        // they show that the merge adds them here.
        assertTrue(on(1008, 0));
        assertTrue(on(175, 1));
        // 1001 stays off, because the local un-bookmark is newer than the server's bookmark.
        assertFalse(on(1001, 0));
        // session memos both ways: the page's goes up, the server's shows on its page
        assertEquals("質問を準備する", StubServer.sBookmarks.get("jses-0001").get("session").get("202").memo);
        assertEquals("整理券を受け取る", ((EditText) sessionMemo(175).findViewById(R.id.memo_text)).getText().toString());
        assertEquals("座長", db.selectPersonBookmark("山田 太郎", false).get(0).mMemo);

        // a wrong id: its message once per return, however often
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bookmark_id", "nobody").commit();
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            leaveAndReturn(top);
            drain();
            // Each return shows exactly two toasts, the last being the wrong-id message. The
            // second round shows the count does not grow with repeated returns.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.MSG_ERR_BOOKMARKSYNC_INCORRECT), ShadowToast.getTextOfLatestToast());
        }

        // the server down: the failed message
        StubServer.stop();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bookmark_id", "jses-0001").commit();
        leaveAndReturn(top);
        drain();
        assertEquals(app.getString(R.string.MSG_ERR_BOOKMARKSYNC), ShadowToast.getTextOfLatestToast());

        // With no active network, the message appears without any drain, so it is shown before any
        // task is queued.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        leaveAndReturn(top);
        assertEquals(app.getString(R.string.MSG_ERR_BOOKMARKSYNC_NETWORK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkedGoogleCalendarFollowsTheAbstractBookmarksAndTheSync() throws Exception {
        SharedPreferences prefs = linkGoogleCalendar();
        // The abstract is handed over through the application, and INTENT_GLOBAL_DATA tells
        // DetailActivity to read it from there.
        app.pushData(db.selectAbstractLikeSearchText("101", 11).get(101));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("INTENT_GLOBAL_DATA", true)).setup().get();
        View bookmark = detail.findViewById(R.id.tglBtnBookmark);
        bookmark.performClick();
        // Item 0 of the bookmark dialog is the choice that here leads to a Google event for 1001.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        drain();
        String eventId = googleEventId(1001, 0);
        assertEquals("拡大内視鏡による早期胃癌の範囲診断", StubGoogle.event("primary", eventId).getString("summary"));
        assertNotEquals("ya29.expired", prefs.getString("Token", ""));

        // the calendar sync after the bookmark sync adds the bookmark made elsewhere and updates 1001's event
        StubGoogle.event("primary", eventId).put("summary", "changed on the calendar");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bookmark_id", "jses-0001").commit();
        leaveAndReturn(Robolectric.buildActivity(TopActivity.class).setup());
        drain();
        drain();    // the calendar sync starts once the bookmark syncs have answered
        assertNotNull(StubGoogle.event("primary", googleEventId(1008, 0)));
        assertEquals(eventId, googleEventId(1001, 0));
        assertEquals("拡大内視鏡による早期胃癌の範囲診断", StubGoogle.event("primary", eventId).getString("summary"));

        // Clicking again un-bookmarks 1001. The Google event and the app's sync row for it both
        // go.
        bookmark.performClick();
        drain();
        assertNull(StubGoogle.event("primary", eventId));
        assertNull(googleEventId(1001, 0));
    }

    @Test
    public void twoQuickCalendarAddsEachPostTheirOwnEventAndTellTheEnd() throws Exception {
        linkGoogleCalendar();
        String[] titles = { "拡大内視鏡による早期胃癌の範囲診断", "大腸ESDの工夫" };
        // Boxed Booleans start null, so a callback that never ran fails the TRUE check.
        Boolean[] finished = new Boolean[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            jp.co.telvivio.endoscopic.society.database.GoogleCalendarData data = new jp.co.telvivio.endoscopic.society.database.GoogleCalendarData();
            data.id = 1001 + i;
            data.start = "2026/12/11 09:00:00";
            data.end = "2026/12/11 09:20:00";
            data.title = titles[i];
            data.location = "第1会場";
            // Both adds are started before any drain, so they overlap. Each must still end with
            // its own event and title under its own id.
            jp.co.telvivio.endoscopic.society.logic.AddGoogleCalendar.addData(result -> finished[n] = result, app, data, 0);
        }
        drain();
        for (int i = 0; i < 2; i++) {
            assertEquals(Boolean.TRUE, finished[i]);
            assertNotNull(googleEventId(1001 + i, 0));
            assertEquals(titles[i], StubGoogle.event("primary", googleEventId(1001 + i, 0)).getString("summary"));
        }
    }

    @Test
    public void aSessionBookmarkedFromItsHeaderGoesToTheDeviceCalendarWithItsReminder() throws Exception {
        SearchSubListExpandAnimeActivity page = Robolectric.buildActivity(SearchSubListExpandAnimeActivity.class,
                new Intent(app, SearchSubListExpandAnimeActivity.class).putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", 101)).setup().get();
        View bookmark = page.findViewById(R.id.session_sublist_bookmark);
        ShadowContentResolver provider = shadowOf(app.getContentResolver());
        // a device without a calendar of its own: the bookmark alone, and a word why
        bookmark.performClick();
        // With no device calendar, choosing item 0 shows a toast and still turns the bookmark on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.ACTIONTITLE_NO_CALENDER), ShadowToast.getTextOfLatestToast());
        assertTrue(on(101, 1));
        // A second click turns it off, and the provider sees no insert or delete.
        bookmark.performClick();
        assertFalse(on(101, 1));
        assertTrue(provider.getInsertStatements().isEmpty() && provider.getDeletedUris().isEmpty());

        oneDeviceCalendar(provider);
        bookmark.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Insert 0 is the event and insert 1 its reminder. The event goes to calendar 3, the only
        // one the cursor lists.
        ContentValues event = provider.getInsertStatements().get(0).getContentValues();
        assertEquals(3, (int) event.getAsInteger("calendar_id"));
        assertEquals("シンポジウム1 早期胃癌の内視鏡診断", event.getAsString("title"));
        ContentValues reminder = provider.getInsertStatements().get(1).getContentValues();
        assertEquals("content://com.android.calendar/reminders", provider.getInsertStatements().get(1).getUri().toString());
        // The device event id is the one saved for the bookmark, and the reminder refers to it
        // with 10 minutes.
        String eventId = db.getSyncIDAtBookmarkNo(101, 1);
        assertEquals(eventId, reminder.getAsString("event_id"));
        assertEquals(10, (int) reminder.getAsInteger("minutes"));
        assertTrue(on(101, 1));

        // the Google calendar linked too: the sync adds the session there
        linkGoogleCalendar();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bookmark_id", "jses-0001").commit();
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        leaveAndReturn(top);
        drain();
        // The second drain covers the calendar sync, which is queued only when the bookmark sync
        // has answered.
        drain();
        String googleId = googleEventId(101, 1);
        assertEquals("シンポジウム1 早期胃癌の内視鏡診断", StubGoogle.event("primary", googleId).getString("summary"));

        // un-bookmarked: the device's event goes at once, the Google calendar's with the next sync
        bookmark.performClick();
        // The device event is deleted at once by its exact URI. The Google row stays until the
        // next sync removes the event.
        assertEquals(Arrays.asList(Uri.parse("content://com.android.calendar/events/" + eventId)), provider.getDeletedUris());
        assertFalse(on(101, 1));
        assertEquals(googleId, googleEventId(101, 1));
        leaveAndReturn(top);
        drain();
        drain();
        assertNull(StubGoogle.event("primary", googleId));
    }

    @Test
    public void aSessionWithoutAnEndTimeIsBookmarkedWithoutACalendarEvent() throws Exception {
        SQLiteDatabase conference = SQLiteDatabase.openDatabase(
                FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.", null, SQLiteDatabase.OPEN_READWRITE);
        // The session is given an empty EndDate in the conference database itself, before the page
        // reads it.
        conference.execSQL("UPDATE tblSession SET EndDate = '' WHERE SessionNo = 101");
        conference.close();
        SearchSubListExpandAnimeActivity page = Robolectric.buildActivity(SearchSubListExpandAnimeActivity.class,
                new Intent(app, SearchSubListExpandAnimeActivity.class).putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", 101)).setup().get();
        ShadowContentResolver provider = shadowOf(app.getContentResolver());
        oneDeviceCalendar(provider);
        page.findViewById(R.id.session_sublist_bookmark).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(on(101, 1));
        // Without an end time, no event is inserted, though the bookmark is on.
        assertTrue(provider.getInsertStatements().isEmpty());
    }

    /** The device calendar's sync goes to the Google account chosen in Settings; with none chosen its events are still read. */
    @Test
    public void theDeviceCalendarSyncsTheAccountChosenInSettings() throws Exception {
        CalendarAdapter calendar = new CalendarAdapter(app);
        // Before any account exists, reading the range from 0 to now returns nothing.
        assertTrue(calendar.GetCalendarData(0, System.currentTimeMillis()).isEmpty());
        Account doctor = new Account("doctor@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(doctor);
        // AccountID 0 selects the first account, here the only one added.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putInt("AccountID", 0).commit();
        calendar.setCalenderId(3);
        calendar.putEventWith10minNotification("title", "room", new Date(), new Date(), 0, 101, 1);
        // Each put requests one sync of the calendar authority on that account, so the count goes
        // 1, then 2.
        assertEquals(1, ShadowContentResolver.getStatus(doctor, "com.android.calendar", true).syncRequests);
        calendar.putEventWith10minNotification("title", "room", new Date(), new Date(), 1, 101, 1);
        assertEquals(2, ShadowContentResolver.getStatus(doctor, "com.android.calendar", true).syncRequests);
    }
}
