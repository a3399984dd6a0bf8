/*
 * Drives the top screen's website and map buttons under Robolectric against the society-212
 * database. With several list rows in place, each button leads to a list screen whose rows open a
 * web or PDF page. After rows are deleted straight from the SQLite file, the same button skips the
 * list and opens a single page. Before each test, setUp selects the society, turns fast login off
 * and builds TopActivity. tearDown removes the databases so one test's deletions never reach the
 * next.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** The top menu's map and website buttons: several entries open the list, one (or none for the map) opens its page. */
@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {
    private SocietyApplication app;
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        app = DatabaseManagerTest.selectSociety212();
        SettingManager.setFastLogin(212, false, app);
        top = Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    /**
     * Clicks a view on the top screen and returns the intent it launched, taken from the shadow's
     * record of started activities; a click that starts nothing gives null.
     */
    private Intent press(int button) {
        top.findViewById(button).performClick();
        return shadowOf(top).getNextStartedActivity();
    }

    private void deleteRows(String where) {
        // Opens the conference database file directly, so the deletion bypasses the app's
        // DatabaseManager; the button is pressed afterwards so the top screen reads the changed
        // table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM tblCommonList WHERE " + where);
        db.close();
    }

    @Test
    public void theWebsiteButtonOpensTheListOrItsOnlyPage() {
        // Robolectric starts no follow-on activity by itself, so the intent the button produced is
        // used to build CommonListActivity by hand.
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class, press(R.id.activity_top_website_aciv)).setup().get();
        assertEquals("ウェブサイト", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.pdfList);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("学会ホームページ", web.getStringExtra("TITLE"));
        assertEquals("https://www.conference-host.example/jses2026/index.html", web.getStringExtra("URL"));

        // Removing the website row with SortNo 2 leaves ListType 26 with one row, so the same
        // button now opens that row's page directly instead of the two-row list.
        deleteRows("ListType=26 AND SortNo=2");
        web = press(R.id.activity_top_website_aciv);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.conference-host.example/jses2026/live.html", web.getStringExtra("URL"));
    }

    @Test
    public void theMapButtonOpensTheMapListOrTheVenueMap() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, press(R.id.activity_top_map_aciv)).setup().get();
        assertEquals(activity.getString(R.string.TITLE_MAP), ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.pdfList);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("map_1.pdf", pdf.getStringExtra("FILE_NAME"));

        // With every ListType 10 row gone, the map button no longer offers the three-row list and
        // opens the whole-venue PDF instead.
        deleteRows("ListType=10");
        pdf = press(R.id.activity_top_map_aciv);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("map_all.pdf", pdf.getStringExtra("FILE_NAME"));
    }
}
