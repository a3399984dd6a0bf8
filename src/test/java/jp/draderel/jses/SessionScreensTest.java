package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

/** The session lists on the sample society 212: search, day, category, room, session page, keyword, chairs. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest {
    private SocietyApplication app;

    @Before
    public void setUp() throws Exception {
        app = DatabaseManagerTest.selectSociety212();
    }

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The session or abstract numbers listed (below any header). */
    private static List<Integer> rows(Activity activity, boolean sessions) {
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        ArrayList<Integer> nos = new ArrayList<Integer>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            AbstractBasicData data = (AbstractBasicData) list.getItemAtPosition(i);
            nos.add(sessions ? data.mSessionNo : data.mAbstractNo);
        }
        return nos;
    }

    private static Intent click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void programSearchFollowsTextAndFilters() {
        LibraryManager.isFilterCheck(app, 212);
        SearchListExpandActivity search = open(SearchListExpandActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("ESD");
        assertEquals(Arrays.asList(102, 203, 192), rows(search, true));

        search.findViewById(R.id.btnFilter).performClick();
        assertEquals(FilterListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        LibraryManager.mScheduleFilterDataSource.get(1).get(1).isFilter = true;    // 下部消化管
        search.onActivityResult(0, 98, null);
        assertEquals(Arrays.asList(102), rows(search, true));

        Intent session = click(search, 0);
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(102, session.getIntExtra("INTENT_SEARCH_NO", 0));
        assertEquals(11, session.getIntExtra("INTENT_SEARCH_TYPE", 0));
        LibraryManager.scheduleFilterDataSourceClear(app);
    }

    @Test
    public void dayListsThatDaysSessions() {
        CalendarLandscapeActivity day = open(CalendarLandscapeActivity.class, new Intent().putExtra("Date", "2026/12/13"));
        assertEquals("12月13日(日)", ((TextView) day.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(301, 192), rows(day, true));
        assertEquals(301, click(day, 0).getIntExtra("INTENT_SEARCH_NO", 0));
    }

    @Test
    public void categoryOpensItsSessions() {
        SearchCategoryActivity categories = open(SearchCategoryActivity.class, new Intent());
        Intent intent = click(categories, 2);    // ランチョンセミナー
        assertEquals("ランチョンセミナー", intent.getStringExtra("INTENT_TITLE_TEXT"));
        SearchSubListExpandAnimeActivity sessions = open(SearchSubListExpandAnimeActivity.class, intent);
        assertEquals(Arrays.asList(175, 177, 192), rows(sessions, true));
    }

    @Test
    public void roomListsItsSessions() {
        SearchSubListExpandAnimeActivity room = open(SearchSubListExpandAnimeActivity.class,
                new Intent().putExtra("INTENT_SEARCH_TYPE", 7).putExtra("INTENT_SEARCH_ROOMNO", "2"));
        assertEquals("第2会場 国際会議場 2F 会議室A", ((TextView) room.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(102, 177, 204), rows(room, true));
        assertEquals(177, click(room, 1).getIntExtra("INTENT_SEARCH_NO", 0));
    }

    @Test
    public void sessionPageShowsHeaderAndOpensAbstracts() {
        SearchSubListExpandAnimeActivity page = open(SearchSubListExpandAnimeActivity.class, new Intent()
                .putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", 101).putExtra("INTENT_TITLE_TEXT", "シンポジウム1"));
        assertEquals("シンポジウム1 早期胃癌の内視鏡診断",
                ((TextView) page.findViewById(R.id.session_sublist_title)).getText().toString());
        assertEquals(Arrays.asList(1001, 1002), rows(page, false));

        Intent detail = click(page, 2);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("INTENT_START_PAGE_INDEX", 0));
        assertTrue(detail.getBooleanExtra("INTENT_GLOBAL_DATA", false));
        assertEquals(1002, ((ArrayList<AbstractBasicData>) app.popData()).get(1).mAbstractNo);

        page.findViewById(R.id.session_sublist_memo).performClick();
        Intent memo = shadowOf(page).getNextStartedActivity();
        assertEquals(MemoEditActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals(101, memo.getIntExtra("NO", 0));
    }

    @Test
    public void keywordListsItsAbstracts() {
        SearchKeywordActivity keyword = open(SearchKeywordActivity.class, new Intent().putExtra("INTENT_SEARCH_TEXT", "ESD"));
        assertEquals(Arrays.asList(1003, 1004, 1011, 1012, 1014), rows(keyword, false));
        assertEquals(DetailActivity.class.getName(), click(keyword, 0).getComponent().getClassName());
    }

    @Test
    public void chairOpensThePersonsSchedule() {
        SearchDoctorActivity chairs = open(SearchDoctorActivity.class, new Intent());
        ListView list = (ListView) chairs.findViewById(R.id.search_listView);
        assertEquals(7, list.getAdapter().getCount());
        String name = ((PersonInfo) list.getItemAtPosition(0)).mPersonName;
        Intent author = click(chairs, 0);
        assertEquals(SearchListAuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(name, author.getStringExtra(SearchListAuthorActivity.AUTHORNAME));
        ListView schedule = (ListView) open(SearchListAuthorActivity.class, author).findViewById(R.id.search_listView);
        assertTrue(schedule.getAdapter().getCount() > 3);    // the name, a chair heading, a day and a session
    }
}
