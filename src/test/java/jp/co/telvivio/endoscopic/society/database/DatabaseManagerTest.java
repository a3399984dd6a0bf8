/*
 * Builds stub conference databases for societies 212 and 213 and an exhibitor database for 212 in
 * the download folder. It then registers the societies and initialises the app's databases. The
 * static helpers are public so other tests, such as TabBarHelperTest, can set up and remove the
 * same data. The two tests check rules the database must keep: session rows standing in for
 * missing abstracts, and bookmark rows surviving a switch-off.
 */
package jp.co.telvivio.endoscopic.society.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.StubDatabases;
import jp.draderel.jses.SocietyApplication;

/** The user database and search rules that the lists and the sync rest on, beyond what the screens show; and the tests' society 212. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private SocietyApplication app;
    private DatabaseManager db;

    /** Society 212 (Japanese) / 213 (English) downloaded and selected, as after the society choice. */
    public static SocietyApplication selectSociety212() throws Exception {
        SocietyApplication app = (SocietyApplication) RuntimeEnvironment.getApplication();
        // Every stub file goes into the same folder the app downloads to, so the app opens them as
        // if they had been downloaded.
        String dir = FileManager.getSocietyDownloadDirName(app);
        File conference = new File("src/main/sql/conference.sql");
        // Each build combines a schema file from src/main/sql with a stub data file; the target
        // names are kept exactly as written.
        StubDatabases.build(new File(dir + "ConferenceDB_212."), conference, new File("stubs/data/conference_212.sql"));
        StubDatabases.build(new File(dir + "ConferenceDB_213_en."), conference, new File("stubs/data/conference_213.sql"));
        StubDatabases.build(new File(dir + "ExhibitorDB_212.sql"), new File("src/main/sql/exhibitor.sql"), new File("stubs/data/exhibitor_212.sql"));
        SettingManager.setSocietyNos("212,213", app);
        // Runs last, once the files and the society list exist.
        app.initDatabase();
        return app;
    }

    /** Removes what the tests wrote or downloaded into the databases folder. */
    public static void removeDatabases() {
        for (File file : new File(FileManager.getSocietyDownloadDirName(RuntimeEnvironment.getApplication())).listFiles()) {
            // The prefix is optional, so names such as ExhibitorDB_212.sql, JamsUserData_en_213_x
            // and 367.db all match, while files for other societies are kept.
            if (file.getName().matches("(ConferenceDB_|ExhibitorDB_|JamsUserData_(en_)?)?(21[23]|367)[._].*")) {
                file.delete();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = selectSociety212();
        db = app.getDatabaseManager();
    }

    @After
    public void tearDown() {
        removeDatabases();
    }

    @Test
    public void aSessionWithoutItsOwnAbstractTimesCarriesTheSessions() {
        // The search result is indexed by the session number 175, and the first row of that
        // session is taken.
        AbstractBasicData luncheon = db.selectAbstractLikeSearchText("175", DatabaseManager.SEARCH_SESSION).get(175).get(0);
        assertEquals("2026/12/11 12:10:00", luncheon.mAbstractStartTime);
        AbstractBasicData video = db.selectAbstractLikeSearchText("204", DatabaseManager.SEARCH_SESSION).get(204).get(0);
        assertEquals(0, video.mAbstractNo);    // no abstracts: one row for the session
        assertEquals("2026/12/12 17:30:00", video.mAbstractEndTime);
    }

    @Test
    public void aBookmarkTurnedOffKeepsItsMemoAndTimeForTheSync() {
        // Order matters: the memo is written first, then the bookmark is switched on and off, so
        // the last write's time must win.
        db.writeMemoAtNo(1003, "memo", "2026/12/12 09:00:00", 0);
        db.writeBookmarkAtNo(1003, true, "", "2026/12/12 09:01:00", 0);
        db.writeBookmarkAtNo(1003, false, "", "2026/12/12 09:03:00", 0);
        BookmarkData row = db.bookmarkDatasWithType(0).get(0);
        // Switching off keeps the row with turnOn false instead of deleting it, so the memo and
        // update time stay for the sync.
        assertFalse(row.turnOn);
        assertEquals("memo", row.memo);
        assertEquals("2026/12/12 09:03:00", row.update);
    }
}
