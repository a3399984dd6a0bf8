package jp.co.telvivio.endoscopic.society.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.StubDatabases;
import jp.draderel.jses.SocietyApplication;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private SocietyApplication app;
    private DatabaseManager db;

    /** Society 212 (Japanese) / 213 (English) downloaded and selected, as after the society choice. */
    public static SocietyApplication selectSociety212() throws Exception {
        SocietyApplication app = (SocietyApplication) RuntimeEnvironment.getApplication();
        String dir = FileManager.getSocietyDownloadDirName(app);
        File conference = new File("src/main/sql/conference.sql");
        StubDatabases.build(new File(dir + "ConferenceDB_212."), conference, new File("stubs/data/conference_212.sql"));
        StubDatabases.build(new File(dir + "ConferenceDB_213_en."), conference, new File("stubs/data/conference_213.sql"));
        StubDatabases.build(new File(dir + "ExhibitorDB_212.sql"), new File("src/main/sql/exhibitor.sql"), new File("stubs/data/exhibitor_212.sql"));
        SettingManager.setSocietyNos("212,213", app);
        app.initDatabase();
        return app;
    }

    /** Removes what the tests wrote or downloaded into the databases folder. */
    public static void removeDatabases() {
        for (File file : new File(FileManager.getSocietyDownloadDirName(RuntimeEnvironment.getApplication())).listFiles()) {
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

    private static ArrayList<Integer> abstractNos(LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map) {
        ArrayList<Integer> nos = new ArrayList<Integer>();
        for (ArrayList<AbstractBasicData> rows : map.values()) {
            for (AbstractBasicData row : rows) {
                nos.add(row.mAbstractNo);
            }
        }
        return nos;
    }

    @Test
    public void searchByEachCode() {
        LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = db.selectAbstractLikeSearchText("1009,1001", 99);
        assertEquals(Arrays.asList(101, 202), new ArrayList<Integer>(map.keySet()));
        AbstractBasicData first = map.get(101).get(0);
        assertEquals("S1-1", first.mAbstractID);
        assertEquals("第1会場", first.mRoomName1);
        assertEquals("#E53935", first.mCategoryColor);
        assertEquals("P001,P002", first.mHostNo);

        assertEquals(Arrays.asList(102, 177, 204), new ArrayList<Integer>(db.selectAbstractLikeSearchText("2", 7).keySet()));
        // a session without its own abstract times, and one without abstracts, carry the session's times
        AbstractBasicData luncheon = db.selectAbstractLikeSearchText("175", 11).get(175).get(0);
        assertEquals("2026/12/11 12:10:00", luncheon.mAbstractStartTime);
        AbstractBasicData video = db.selectAbstractLikeSearchText("204", 11).get(204).get(0);
        assertEquals(0, video.mAbstractNo);
        assertEquals("2026/12/12 17:30:00", video.mAbstractEndTime);

        assertEquals(Arrays.asList(201, 203, 204), new ArrayList<Integer>(db.selectAbstractLikeSearchText("2026/12/12 14:00:00", DatabaseManager.SEARCH_NOW).keySet()));
        assertEquals(Arrays.asList(1008, 1009), abstractNos(db.selectAbstractLikeSearchText("ERCP", DatabaseManager.SEARCH_KEYWORD)));
        assertEquals(Arrays.asList(1003, 1004), abstractNos(db.selectAbstractLikeSearchText("ESD　大腸", DatabaseManager.SEARCH_TEXT)));
        assertEquals(Arrays.asList(175, 177, 192), new ArrayList<Integer>(db.selectAbstractLikeSearchText("3", DatabaseManager.SEARCH_CATEGORY).keySet()));

        assertEquals(Arrays.asList(201, 202, 177, 203, 204), new ArrayList<Integer>(db.selectAbstractLikeSearchText("2026/12/12", DatabaseManager.SEARCH_DATE).keySet()));
        LibraryManager.isFilterCheck(app, 212);
        LibraryManager.mScheduleFilterDataSource.get(0).get(1).isFilter = true;   // tblItem 2: poster
        assertTrue(LibraryManager.existFilterAtType(0));
        assertEquals(Arrays.asList(201), new ArrayList<Integer>(db.selectAbstractLikeSearchText("", DatabaseManager.SEARCH_TEXT).keySet()));
        LibraryManager.scheduleFilterDataSourceClear(app);
        assertEquals(10, db.selectAbstractLikeSearchText("", DatabaseManager.SEARCH_TEXT).size());
    }

    @Test
    public void personScheduleByRole() {
        ArrayList<PersonInfo> yamada = db.selectPersonAtPersonName("山田 太郎");
        assertEquals("P001", yamada.get(0).mPersonNo);
        assertEquals(Arrays.asList(1001, 1002, 1008, 1009), nos(db.selectAbstractAtPersonSchedule(yamada, 0)));
        assertEquals(Arrays.asList(), nos(db.selectAbstractAtPersonSchedule(yamada, 1)));
        assertEquals(Arrays.asList(1011), nos(db.selectAbstractAtPersonSchedule(yamada, 2)));
        assertEquals(Arrays.asList(1013), nos(db.selectAbstractAtPersonSchedule(yamada, 3)));
        assertEquals(Arrays.asList(1001, 1004, 1009), nos(db.selectAbstractAtPersonSchedule(db.selectPersonAtPersonName("中村 優子"), 1)));

        ArrayList<PersonInfo> persons = db.selectPersonAtPersonNoList("P002,P999,P001");
        assertEquals("佐藤 花子", persons.get(0).mPersonName);
        assertEquals("", persons.get(1).mPersonName);
        assertEquals("北辰医科大学 内視鏡部", persons.get(0).mPersonAttending);
        assertEquals("山田 太郎", persons.get(2).mPersonName);
    }

    private static ArrayList<Integer> nos(ArrayList<AbstractBasicData> rows) {
        ArrayList<Integer> nos = new ArrayList<Integer>();
        for (AbstractBasicData row : rows) {
            nos.add(row.mAbstractNo);
        }
        return nos;
    }

    @Test
    public void bookmarksMemosAndLikesAreWrittenAndReadBack() {
        db.writeMemoAtNo(1003, "memo", "2026/12/12 09:00:00", 0);
        db.writeBookmarkAtNo(1003, true, "", "2026/12/12 09:01:00", 0);
        db.writeBookmarkAtNo(204, true, "ABC", "2026/12/12 09:02:00", 1);
        assertEquals("memo", db.selectMemo(1003, 0));
        assertEquals("", db.selectMemo(204, 1));
        LinkedHashMap<Integer, ArrayList<AbstractBasicData>> bookmarked = db.selectAbstractLikeSearchText("1", 6);
        assertEquals(Arrays.asList(102, 204), new ArrayList<Integer>(bookmarked.keySet()));
        assertTrue(bookmarked.get(102).get(0).mIsBookmarked);
        assertFalse(bookmarked.get(102).get(1).mIsBookmarked);
        assertTrue(bookmarked.get(204).get(0).mIsSessionBookmarked);

        db.writeBookmarkAtNo(1003, false, "", "2026/12/12 09:03:00", 0);
        assertEquals("memo", db.selectMemo(1003, 0));
        BookmarkData row = db.bookmarkDatasWithType(0).get(0);
        assertFalse(row.turnOn);
        assertEquals("2026/12/12 09:03:00", row.update);

        db.updatePersonBookmark("山田 太郎", true, "2026/12/12 09:04:00");
        db.updatePersonMemo("山田 太郎", "chair", "2026/12/12 09:05:00");
        PersonBookmarkInfo person = db.selectPersonBookmark("山田 太郎", false).get(0);
        assertEquals(1, person.bookmarked);
        assertEquals("chair", person.mMemo);

        LibraryManager.LikeChange(app, 1001, true, 0);
        assertTrue(db.selectAbstractLikeSearchText("1001", 99).get(101).get(0).nIsLiked);
        LibraryManager.LikeChange(app, 1001, false, 0);
        assertFalse(db.selectAbstractLikeSearchText("1001", 99).get(101).get(0).nIsLiked);
    }

    @Test
    public void exhibitorsAndSettings() {
        LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> byName = db.selectExhibitorData(0, new ArrayList<String>(), false, 1);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), new ArrayList<Integer>(byName.keySet()));
        assertEquals("logo_2.png", byName.get(1).get(1).mExhibitorLogo);
        ArrayList<ExhibitorInfo> byUpdate = db.selectExhibitorData(2, new ArrayList<String>(Arrays.asList("ESD")), false, 2).get(0);
        assertEquals(1, byUpdate.size());
        assertEquals("イズミ医療器株式会社", byUpdate.get(0).mExhibitorName);
        assertEquals(0, app.getDatabaseManagerEn().selectExhibitorData(0, new ArrayList<String>(), false, 1).size());

        AppSettingInfo settings = db.selectAppSettingInfoData().get(0);
        assertEquals("2026/12/11", settings.mConferenceStartDate);
        assertEquals(3, settings.conferenceDayCount);
        assertEquals(Arrays.asList("会長挨拶", "副会長挨拶"), settings.mPresidentBtnTitles);
    }
}
