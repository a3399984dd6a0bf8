package jp.co.telvivio.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
import jp.draderel.jses.SocietyApplication;

@RunWith(RobolectricTestRunner.class)
public class MargeDataBaseTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    private static BookmarkData server(int no, boolean on, String memo, String update) {
        BookmarkData data = new BookmarkData();
        data.no = no;
        data.turnOn = on;
        data.memo = memo;
        data.update = update;
        data.isRefresh = true;
        return data;
    }

    @Test
    public void theNewerSideWins() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        DatabaseManager db = app.getDatabaseManager();
        db.writeBookmarkAtNo(1001, true, "", "2026/12/12 10:00:00", 0);
        db.writeMemoAtNo(1001, "local", "2026/12/12 10:00:00", 0);

        ArrayList<BookmarkData> list = new ArrayList<BookmarkData>();
        list.add(server(1001, false, "older", "2026/12/12 09:00:00"));
        list.add(server(1002, true, "new", "2026/12/11 08:00:00"));
        MargeDataBase.perse(list, app, 0);
        assertEquals("local", db.selectMemo(1001, 0));
        assertTrue(db.bookmarkDatasWithType(0).get(0).turnOn);
        assertEquals("new", db.selectMemo(1002, 0));

        list.clear();
        list.add(server(1001, false, "newer", "2026/12/12 11:00:00"));
        MargeDataBase.perse(list, app, 0);
        assertEquals("newer", db.selectMemo(1001, 0));
        assertFalse(db.bookmarkDatasWithType(0).get(0).turnOn);
        assertEquals(0, db.bookmarkDatasWithType(1).size());

        db.updatePersonBookmark("山田 太郎", true, "2026/12/12 10:00:00");
        PersonBookmarkData person = new PersonBookmarkData();
        person.personName = "山田 太郎";
        person.memo = "server";
        person.update = "2026/12/12 09:59:59";
        ArrayList<PersonBookmarkData> persons = new ArrayList<PersonBookmarkData>();
        persons.add(person);
        MargeDataBase.MargeDatabasePerson(app, persons);
        assertEquals(1, db.selectPersonBookmark("山田 太郎", false).get(0).bookmarked);
        person.update = "2026/12/12 10:00:01";
        MargeDataBase.MargeDatabasePerson(app, persons);
        assertEquals(0, db.selectPersonBookmark("山田 太郎", false).get(0).bookmarked);
        assertEquals("server", db.selectPersonBookmark("山田 太郎", false).get(0).mMemo);
    }
}
