/*
 * A Robolectric test of the bookmark schedule for society 212. Four bookmarks are written through
 * DatabaseManager, MySchedule is opened with a Date extra, and the test checks which bookmarks
 * appear on that day and on the next. Tapping a row is expected to start the password screen and
 * leave the chosen abstracts in the application, where popData reads them. The same list view is
 * read again after the next-day button, so the screen refreshes its adapter in place.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void listsTheDaysBookmarksAndOpensAnAbstract() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        DatabaseManager db = app.getDatabaseManager();
        // The last argument is 1 for two bookmarks and 0 for the other two; the lists below expect
        // two rows on the first day and one on the next, so not every bookmark belongs to the day
        // shown.
        db.writeBookmarkAtNo(202, true, "", "2026/12/01 10:00:00", 1);
        db.writeBookmarkAtNo(1011, true, "", "2026/12/01 10:00:00", 0);
        db.writeBookmarkAtNo(1003, true, "", "2026/12/01 10:00:00", 0);
        db.writeBookmarkAtNo(301, true, "", "2026/12/01 10:00:00", 1);

        // outside the conference days Top sends the start date and time
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySchedule.class).putExtra("Date", "2026/12/12 00:00:00");
        MySchedule activity = Robolectric.buildActivity(MySchedule.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(0)).get("title").toString().endsWith("シンポジウム2 胆膵内視鏡の最前線"));
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("title").toString().contains("O2-1"));

        // Row 1 is the abstract row, as the title check above shows.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(JRCPasswordActivity.class.getName(), detail.getComponent().getClassName());    // the abstracts have passwords
        assertEquals(0, detail.getIntExtra("INTENT_START_PAGE_INDEX", -1));
        @SuppressWarnings("unchecked")
        ArrayList<AbstractBasicData> pushed = (ArrayList<AbstractBasicData>) app.popData();
        assertEquals(1011, pushed.get(0).mAbstractNo);

        // the next day's bookmarks
        activity.findViewById(R.id.next_day_button).performClick();
        // One day after the Date extra of 2026/12/12.
        assertEquals("12月13日(日)", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(0)).get("title").toString().endsWith("シンポジウム3 内視鏡治療の安全性"));
    }
}
