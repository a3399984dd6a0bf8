package jp.co.telvivio.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.telvivio.endoscopic.society.database.AbstractLike;
import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bookmark sync (abstracts, sessions, persons), like and bookmark counts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkAndLikeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, BookmarkData> marks = new HashMap<>();
    private final Map<String, PersonBookmarkData> persons = new HashMap<>();
    private AbstractLike like;
    private int code;

    @Before
    public void start() throws Exception {
        StubServer.start();
        SettingManager.setSocietyNos("212,213", context);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private static BookmarkData mark(int no, boolean on, String memo, String update) {
        BookmarkData b = new BookmarkData();
        b.no = no;
        b.turnOn = on;
        b.memo = memo;
        b.update = update;
        return b;
    }

    private static PersonBookmarkData person(String name, boolean on, String memo, String update) {
        PersonBookmarkData p = new PersonBookmarkData();
        p.personName = name;
        p.turnOn = on;
        p.memo = memo;
        p.update = update;
        return p;
    }

    private void took(ArrayList<BookmarkData> list, int c) {
        marks.clear();
        if (list != null) for (BookmarkData b : list) marks.put(b.type + "/" + b.no, b);
        code = c;
    }

    private int abstracts(String user, BookmarkData... sent) throws InterruptedException {
        code = -1;
        AbstractUserIDParser.getData(this::took, user, new ArrayList<>(Arrays.asList(sent)), context);
        Looping.until(() -> code != -1);
        return code;
    }

    private int sessions(String user, BookmarkData... sent) throws InterruptedException {
        code = -1;
        SessionUserIDParser.getData(this::took, user, new ArrayList<>(Arrays.asList(sent)), context);
        Looping.until(() -> code != -1);
        return code;
    }

    private int persons(String user, PersonBookmarkData... sent) throws InterruptedException {
        code = -1;
        persons.clear();
        PersonUserIDParser.getData((list, c) -> {
            if (list != null) for (PersonBookmarkData p : list) persons.put(p.personName, p);
            code = c;
        }, user, new ArrayList<>(Arrays.asList(sent)), context);
        Looping.until(() -> code != -1);
        return code;
    }

    @Test
    public void eachSyncMergesTheAppsListWithTheServersTheNewerWins() throws Exception {
        assertEquals(0, abstracts("jses-0001", mark(1001, false, "", "2026/12/02 00:00:00"), mark(1008, false, "", "2026/11/30 00:00:00"),
                mark(1003, true, "質問 & 確認", "2026/12/02 00:00:00")));
        assertFalse(marks.get("0/1001").turnOn);          // the app's change is newer
        assertTrue(marks.get("0/1008").turnOn);           // the server's is newer
        assertEquals("質問 & 確認", marks.get("0/1003").memo);

        assertEquals(0, sessions("jses-0001", mark(175, true, "", "2026/11/01 00:00:00"), mark(102, true, "", "2026/12/02 00:00:00")));
        assertEquals("整理券を受け取る", marks.get("1/175").memo);
        assertTrue(marks.get("1/101").turnOn && marks.get("1/102").turnOn && marks.get("1/102").isRefresh);

        assertEquals(0, persons("jses-0001", person("山田 太郎", false, "古いメモ", "2026/11/01 00:00:00"), person("佐藤 花子", true, null, "2026/12/03 00:00:00")));
        assertEquals("座長", persons.get("山田 太郎").memo);
        assertTrue(persons.get("佐藤 花子").turnOn);
        assertEquals("", persons.get("佐藤 花子").memo);  // a memo the app has none of comes back empty
    }

    @Test
    public void aWrongUserIdGetsTheLoginErrorAndNoServerGetsCode2() throws Exception {
        assertEquals(103, abstracts("nobody", mark(1001, true, "", "2026/12/02 00:00:00")));
        assertTrue(marks.isEmpty());
        assertEquals(103, sessions("nobody"));
        assertEquals(103, persons("nobody"));

        StubServer.stop();
        assertEquals(2, abstracts("jses-0001"));
        assertEquals(2, sessions("jses-0001"));
        assertEquals(2, persons("jses-0001"));
    }

    @Test
    public void likesAndBookmarkCountsAreKeptPerAbstract() throws Exception {
        code = -1;
        PostAbstractLikeParser.getData((l, c) -> { like = l; code = c; }, context, 1001, 1);
        Looping.until(() -> code != -1);
        assertEquals(1, like.mLikeCount);
        code = -1;
        GetAbstractLikeParser.getData((l, c) -> { like = l; code = c; }, context, 1001);
        Looping.until(() -> code != -1);
        assertEquals(1001, like.mAbstractNo);
        assertEquals(1, like.mLikeCount);

        code = -1;
        PostBookmarkRegisteredParser.getData((l, c) -> { like = l; code = c; }, context, 1002, 1);
        Looping.until(() -> code != -1);
        assertEquals(1, like.mLikeCount);
        code = -1;
        PostBookmarkRegisteredParser.getData((l, c) -> { like = l; code = c; }, context, 1002, 0);
        Looping.until(() -> code != -1);
        code = -1;
        GetBookmarkRegisteredParser.getData((l, c) -> { like = l; code = c; }, context, 1002);
        Looping.until(() -> code != -1);
        assertEquals(0, like.mLikeCount);

        StubServer.stop();
        code = -1;
        GetAbstractLikeParser.getData((l, c) -> { like = l; code = c; }, context, 1001);
        Looping.until(() -> code != -1);
        assertEquals(2, code);
        assertNull(like);
    }
}
