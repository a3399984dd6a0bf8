/*
 * Robolectric tests of the exhibitor search screen of society 212 against a local server started
 * before each test. The screen downloads exhibitor data in the background, so the tests wait with
 * Looping.until instead of asserting right after setup. Row counts include one header row per
 * initial, so each count is exhibitors plus initials. Other tests cover the search field's delayed
 * switch to text input and the one-result-per-request rule of both parsers with the server up and
 * down. The last covers a download that fails part way.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.parser.ExhibitorParser;
import jp.co.telvivio.parser.ExhibitorUpdateParser;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubServer;

/** The exhibitor list of society 212 with the stand-in server, which has newer exhibitor data than the app. */
@RunWith(RobolectricTestRunner.class)
public class SearchExhibitorActivityTest {
    /**
     * The society's download folder path; file names are appended to it directly.
     */
    private String dir;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        dir = FileManager.getSocietyDownloadDirName(DatabaseManagerTest.selectSociety212());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void fetchesTheNewerDataAndSearchesByNameAndCategory() throws Exception {
        // Without the local exhibitor file the screen has to fetch the server's data.
        new File(dir + "ExhibitorDB_212.sql").delete();
        SearchExhibitorActivity exhibitors = Robolectric.buildActivity(SearchExhibitorActivity.class).setup().get();
        ListView list = (ListView) exhibitors.findViewById(R.id.search_listView);
        Looping.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(6 + 5, list.getAdapter().getCount());    // six exhibitors under five initials

        EditText search = (EditText) exhibitors.findViewById(R.id.editTextSearch);
        search.setText("イズミ");
        // One exhibitor matches, under its one initial header.
        assertEquals(1 + 1, list.getAdapter().getCount());
        // a query with no exhibitor: an empty list, not the previous rows
        search.setText("光学");
        // The text query stays set while the category is picked, so both filters apply.
        category(exhibitors, 4);    // 書籍
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the query leaves only the category filter for the next check.
        search.setText("");

        category(exhibitors, 2);    // 処置具
        assertEquals(2 + 2, list.getAdapter().getCount());    // イズミ (あ) and ナギサ (な)
    }

    @Test
    public void aTapOnTheSearchFieldTurnsOnTextInputOnTheMainThreadAndEndsItsTimer() throws Exception {
        SearchExhibitorActivity exhibitors = Robolectric.buildActivity(SearchExhibitorActivity.class).setup().get();
        EditText search = (EditText) exhibitors.findViewById(R.id.editTextSearch);
        // Input starts as TYPE_NULL, so the field takes no typing until the tap turns it on.
        assertEquals(InputType.TYPE_NULL, search.getInputType());
        // Threads alive before the tap, so that a timer thread the tap created can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        search.performClick();
        Thread.sleep(1000);
        // Robolectric's main looper has not run yet, so a change posted to it has not happened;
        // Looping.until below waits for it.
        assertEquals(InputType.TYPE_NULL, search.getInputType());    // nothing changed from the timer's thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-N by default; none created by the tap may
            // still be alive.
            assertFalse(thread.getName(), thread.getName().startsWith("Timer-") && !before.contains(thread));
        }
        Looping.until(() -> search.getInputType() == InputType.TYPE_CLASS_TEXT);
        assertEquals(InputType.TYPE_CLASS_TEXT, search.getInputType());
    }

    /** The exhibitor update check and the file list answer once per run; with the server down, once with a failure code. */
    @Test
    public void eachCheckReportsOnceAndAFailedOneAsAFailure() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Round 0 runs with the server up; stopping it at the end of round 0 makes round 1 fail,
        // and the later stops find it already stopped.
        for (int round = 0; round < 2; round++) {
            ExhibitorUpdateParser.getData((files, result) -> codes.add(result), RuntimeEnvironment.getApplication(), "");
            // drain from BookmarkSyncTest is called after each request, before the next one is
            // made.
            BookmarkSyncTest.drain();
            ExhibitorParser.getData((files, result) -> codes.add(result), RuntimeEnvironment.getApplication(), "", "212");
            BookmarkSyncTest.drain();
            StubServer.stop();
        }
        // Two successes reported as 0, then two failures as 9999: one report per request.
        assertEquals(Arrays.asList(0, 0, 9999, 9999), codes);
    }

    /** The category picker's row chosen. */
    private static void category(SearchExhibitorActivity exhibitors, int row) {
        exhibitors.findViewById(R.id.btnCategory).performClick();
        // The picker is started for a result; its recorded intent is used to build the picker
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(exhibitors).getNextStartedActivityForResult();
        Activity categories = Robolectric.buildActivity(SearchExhibitorCategoryActivity.class, request.intent).setup().get();
        shadowOf((ListView) categories.findViewById(R.id.search_listView)).performItemClick(row);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed back to the list screen by hand.
        shadowOf(exhibitors).receiveResult(request.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    }

    @Test
    public void aFailedExhibitorDownloadDropsTheExhibitorFileAndKeepsTheConferenceData() throws Exception {
        File logo = new File(dir + "212_logo_1.png");
        // A directory at the logo's path makes writing that file fail.
        logo.mkdirs();    // the first logo can't be written
        Robolectric.buildActivity(SearchExhibitorActivity.class).setup();
        Looping.until(() -> !new File(dir + "ExhibitorDB_212.sql").exists());
        // Removes the directory before the checks and cleanup that follow.
        logo.delete();
        assertFalse(new File(dir + "ExhibitorDB_212.sql").exists());
        assertTrue(new File(dir + "ConferenceDB_212.").exists());
    }
}
