/*
 * A Robolectric test of the list of sessions running now. It moves one session of society 212 into
 * the current hour in the downloaded database, opens the list from the top menu's button and taps
 * that session's row. The row is found by its session text and not by position, since which rows
 * appear depends on the clock at the time of the run.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

@RunWith(RobolectricTestRunner.class)
public class NowSessionActivityTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void listsTheSessionRunningNowAndOpensItsRoom() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        // session 102 (room 2) runs from an hour ago to an hour from now
        Calendar from = Calendar.getInstance();
        // Both times come from the real clock, since the list is expected to compare sessions with
        // the current time; a fixed date would fall outside it.
        from.add(Calendar.HOUR_OF_DAY, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.HOUR_OF_DAY, 1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.", null, SQLiteDatabase.OPEN_READWRITE);
        // The times are written in the string form StringConverter makes from a Calendar, which
        // the test relies on the app reading back.
        db.execSQL("UPDATE tblSession SET StartDate=?, EndDate=? WHERE SessionNo=102",
                new Object[] { StringConverter.convertDetailStringFromCalendar(from), StringConverter.convertDetailStringFromCalendar(to) });
        db.close();

        Activity activity = SessionScreensTest.fromTop(R.id.activity_top_now_session_aciv);
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        // -1 marks no match; if several rows match, the last one is kept, and the assertion fails
        // when none does.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).get("session").toString().endsWith("一般演題1 大腸")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), intent.getComponent().getClassName());
        // Search type 7 and room number "2", as a string, are what the tapped row is expected to
        // pass for session 102 in room 2.
        assertEquals(7, intent.getIntExtra("INTENT_SEARCH_TYPE", 0));
        assertEquals("2", intent.getStringExtra("INTENT_SEARCH_ROOMNO"));
    }
}
