package jp.co.telvivio.endoscopic.society.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubGoogle;
import jp.co.telvivio.stub.StubServer;
import jp.draderel.jses.R;
import jp.draderel.jses.SocietyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SyncGoogleCalendar and DeleteGoogleCalendar against the stand-in Google Calendar (run inside unshare -n). */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarSyncTest {
    private SocietyApplication app;
    private DatabaseManager db;
    private Boolean result;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = DatabaseManagerTest.selectSociety212();
        db = app.getDatabaseManager();
        String[] tokens = StubGoogle.authorize(app.getString(R.string.GOOGLE_SERVER_CLIENT_ID));
        // an access token the server no longer knows: the first call has to refresh it
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit()
                .putString("CalendarID", "primary").putString("Token", "ya29.expired")
                .putString("Refresh_Token", tokens[1]).commit();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    private Boolean sync() throws InterruptedException {
        result = null;
        SyncGoogleCalendar.syncData(success -> result = success, app);
        Looping.until(() -> result != null);
        return result;
    }

    @Test
    public void syncAddsUpdatesAndRemovesBookmarkedEvents() throws Exception {
        db.writeBookmarkAtNo(1001, true, "", "2026/12/12 10:00:00", 0);
        db.writeBookmarkAtNo(102, true, "", "2026/12/12 10:00:00", 1);
        assertTrue(sync());
        assertNotEquals("ya29.expired", app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getString("Token", ""));

        JSONObject abstractEvent = StubGoogle.event("primary", db.getSyncIDAtBookmarkNo(1001, 0));
        assertEquals("拡大内視鏡による早期胃癌の範囲診断", abstractEvent.getString("summary"));
        assertEquals("2026-12-11T09:20:00+09:00", abstractEvent.getJSONObject("end").getString("dateTime"));
        JSONObject sessionEvent = StubGoogle.event("primary", db.getSyncIDAtBookmarkNo(102, 1));
        assertEquals("一般演題1 大腸", sessionEvent.getString("summary"));

        // a second sync updates the same events instead of adding new ones
        String sessionId = db.getSyncIDAtBookmarkNo(102, 1);
        sessionEvent.put("summary", "changed on the calendar");
        assertTrue(sync());
        assertEquals(sessionId, db.getSyncIDAtBookmarkNo(102, 1));
        assertEquals("一般演題1 大腸", StubGoogle.event("primary", sessionId).getString("summary"));

        db.writeBookmarkAtNo(102, false, "", "2026/12/12 11:00:00", 1);
        assertTrue(sync());
        assertNull(StubGoogle.event("primary", sessionId));
        assertEquals("", db.getSyncIDAtBookmarkNo(102, 1));
    }

    @Test
    public void deleteRemovesTheEventOnlyWithACalendar() throws Exception {
        db.writeBookmarkAtNo(1001, true, "", "2026/12/12 10:00:00", 0);
        assertTrue(sync());
        GoogleCalendarData data = new GoogleCalendarData();
        data.id = 1001;
        data.bookmarkType = 0;
        data.eventId = db.getSyncIDAtBookmarkNo(1001, 0);

        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putString("CalendarID", "").commit();
        result = null;
        DeleteGoogleCalendar.delData(r -> result = r, app, data);
        Looping.until(() -> result != null);
        assertFalse(result);
        assertEquals(data.eventId, db.getSyncIDAtBookmarkNo(1001, 0));
        assertFalse(sync());

        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putString("CalendarID", "primary").commit();
        result = null;
        DeleteGoogleCalendar.delData(r -> result = r, app, data);
        Looping.until(() -> result != null);
        assertTrue(result);
        assertNull(StubGoogle.event("primary", data.eventId));
        assertEquals("", db.getSyncIDAtBookmarkNo(1001, 0));
    }
}
