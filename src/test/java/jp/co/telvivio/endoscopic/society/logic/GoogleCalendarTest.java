/*
 * With StubServer running and an event filled in, this checks AddGoogleCalendar.addGoogleCalendar
 * when the stored access token is stale and the refresh token is unknown. The call must return
 * null and leave the stored Token untouched. The server is started before each test and stopped
 * after it.
 */
package jp.co.telvivio.endoscopic.society.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.co.telvivio.stub.StubServer;
import jp.draderel.jses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google Calendar insert through AddGoogleCalendar when CheckToken cannot refresh a stale access token (the refresh itself: BookmarkSyncTest). */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private final GoogleCalendarData data = new GoogleCalendarData();

    @Before
    public void start() throws Exception {
        StubServer.start();
        // This is the same preferences file that the calendar code reads the calendar id and
        // tokens from.
        prefs = context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        data.start = "2026/12/11 09:00:00";
        data.end = "2026/12/11 09:20:00";
        data.title = "拡大内視鏡による早期胃癌の範囲診断";
        data.location = "第1会場 国際会議場 メインホール";
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void anUnknownRefreshTokenLeavesTheTokenAndInsertsNothing() {
        // commit is synchronous, so the values are stored before addGoogleCalendar reads them.
        prefs.edit().putString("CalendarID", "jses@group.calendar.example").putString("Token", "expired").putString("Refresh_Token", "unknown").commit();

        assertNull(AddGoogleCalendar.addGoogleCalendar(context, data));
        // An unchanged token shows that the failed refresh wrote nothing back.
        assertEquals("expired", prefs.getString("Token", ""));
    }
}
