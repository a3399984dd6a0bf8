/*
 * Drives the session screens of society 212 through Robolectric: program search with its filter,
 * day list, category, room, session page, keyword list and chair schedule. Each test opens its
 * screen either from the top menu (fromTop) or straight from an Intent (open). It reads the listed
 * numbers through rows and follows a row with click, which returns the Intent that the row would
 * start. The adapters are also checked for rows reused via convertView, and ExpandableView for
 * reopening after an instant close. The database of society 212 is selected before each test and
 * removed after it.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.FontSizeManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

/** The session lists on the sample society 212 (from the top menu where it opens them): search, day, category, room, session page, keyword, chairs. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest {
    /**
     * The application handed back by selectSociety212, used for direct database checks and for the
     * data the screens pass on through popData.
     */
    private SocietyApplication app;

    @Before
    public void setUp() throws Exception {
        app = DatabaseManagerTest.selectSociety212();
    }

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    /**
     * setClass changes the given Intent itself, pointing it at the screen, so an Intent built with
     * only extras can be launched.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen the top menu's button opens. */
    static Activity fromTop(int button) throws Exception {
        // Top is only built here, not focused; the button's Intent is read from the started
        // activities that follow.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        while (shadowOf(top).getNextStartedActivity() != null) ;    // the first login's download
        top.findViewById(button).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        // The screen class is loaded by the name in the Intent's component; asSubclass makes a
        // non-Activity target fail here, before it is built.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The session or abstract numbers listed (below any header). */
    private static List<Integer> rows(Activity activity, boolean sessions) {
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        ArrayList<Integer> nos = new ArrayList<Integer>();
        // Starts after any header views, because getItemAtPosition and the adapter's count both
        // include them; with one header and two abstracts, i runs over 1 and 2 only.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            AbstractBasicData data = (AbstractBasicData) list.getItemAtPosition(i);
            // The flag picks which number to read, so the same helper serves session lists and
            // abstract lists.
            nos.add(sessions ? data.mSessionNo : data.mAbstractNo);
        }
        return nos;
    }

    private static Intent click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.search_listView);
        // The row view comes straight from the adapter, so the click needs no laid-out child; the
        // position is the same one given to rows, headers included.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // Returns null when the click starts no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void programSearchFollowsTextAndFilters() throws Exception {
        Activity search = fromTop(R.id.activity_top_search_main_aciv);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("ESD");
        // Only setting the text is enough for these rows to appear, with no search button pressed;
        // the order is the list's own, not sorted by number.
        assertEquals(Arrays.asList(102, 203, 192), rows(search, true));

        search.findViewById(R.id.btnFilter).performClick();
        assertEquals(FilterListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        LibraryManager.mScheduleFilterDataSource.get(1).get(1).isFilter = true;    // 下部消化管
        // Stands in for the filter screen returning, with request code 0 and result code 98; the
        // list is then redrawn with the filter, leaving only session 102.
        shadowOf(search).callOnActivityResult(0, 98, null);
        assertEquals(Arrays.asList(102), rows(search, true));
        // the filter stays in the program search: the day's list shows all its sessions
        assertEquals(Arrays.asList(201, 202, 177, 203, 204), rows(open(CalendarLandscapeActivity.class, new Intent().putExtra("Date", "2026/12/12")), true));

        // Position 0 has no header before it here, so this is session 102, the only row left after
        // the filter.
        Intent session = click(search, 0);
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(102, session.getIntExtra("INTENT_SEARCH_NO", 0));
        // 11 is the search type the session page is built with in
        // sessionPageShowsHeaderAndOpensAbstracts.
        assertEquals(11, session.getIntExtra("INTENT_SEARCH_TYPE", 0));
        // Clears the filter flag set above, so that later tests in the same JVM are not filtered.
        LibraryManager.scheduleFilterDataSourceClear(app);
    }

    @Test
    public void dayListsThatDaysSessionsAndMovesThroughTheConferenceDays() {
        // The date is passed as text in the form yyyy/MM/dd; the 13th is the last day, as the
        // disabled next button shows.
        CalendarLandscapeActivity day = open(CalendarLandscapeActivity.class, new Intent().putExtra("Date", "2026/12/13"));
        assertEquals("12月13日(日)", ((TextView) day.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(301, 192), rows(day, true));
        assertEquals(301, click(day, 0).getIntExtra("INTENT_SEARCH_NO", 0));
        assertFalse(day.findViewById(R.id.next_day_button).isEnabled());

        // back to the first day, where the previous day stops
        day.findViewById(R.id.prev_day_button).performClick();
        // Two steps back from the 13th reach the 11th, which is where the previous button turns
        // off, so the data spans three days.
        day.findViewById(R.id.prev_day_button).performClick();
        assertEquals("12月11日(金)", ((TextView) day.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(101, 102, 175), rows(day, true));
        assertFalse(day.findViewById(R.id.prev_day_button).isEnabled());
    }

    @Test
    public void categoryOpensItsSessions() throws Exception {
        Activity categories = fromTop(R.id.activity_top_search_category_aciv);
        // The click's Intent carries the category name as the title, and that Intent alone is
        // enough to build the session list.
        Intent intent = click(categories, 2);    // ランチョンセミナー
        assertEquals("ランチョンセミナー", intent.getStringExtra("INTENT_TITLE_TEXT"));
        SearchSubListExpandAnimeActivity sessions = open(SearchSubListExpandAnimeActivity.class, intent);
        assertEquals(Arrays.asList(175, 177, 192), rows(sessions, true));
    }

    @Test
    public void roomListsItsSessions() {
        // Type 7 takes the room number as a String extra, here "2", not as an int.
        SearchSubListExpandAnimeActivity room = open(SearchSubListExpandAnimeActivity.class,
                new Intent().putExtra("INTENT_SEARCH_TYPE", 7).putExtra("INTENT_SEARCH_ROOMNO", "2"));
        assertEquals("第2会場 国際会議場 2F 会議室A", ((TextView) room.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(102, 177, 204), rows(room, true));
        // Position 1 is the middle row of 102, 177, 204, so the session Intent carries 177.
        assertEquals(177, click(room, 1).getIntExtra("INTENT_SEARCH_NO", 0));
    }

    @Test
    public void sessionPageShowsHeaderAndOpensAbstracts() {
        SearchSubListExpandAnimeActivity page = open(SearchSubListExpandAnimeActivity.class, new Intent()
                .putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", 101).putExtra("INTENT_TITLE_TEXT", "シンポジウム1"));
        assertEquals("シンポジウム1 早期胃癌の内視鏡診断",
                ((TextView) page.findViewById(R.id.session_sublist_title)).getText().toString());
        // These are read from position 1 onward because the session header is the list's header
        // view.
        assertEquals(Arrays.asList(1001, 1002), rows(page, false));

        // Position 2 is abstract 1002: the header is at 0 and 1001 at 1.
        Intent detail = click(page, 2);    // a protected abstract: the password screen first
        assertEquals(JRCPasswordActivity.class.getName(), detail.getComponent().getClassName());
        // The start index 1 is the place of 1002 in the list this screen handed to the
        // application, as checked on the next line.
        assertEquals(1, detail.getIntExtra("INTENT_START_PAGE_INDEX", 0));
        assertTrue(detail.getBooleanExtra("INTENT_GLOBAL_DATA", false));
        // popData returns the abstract list put there by the click; the cast is unchecked, so a
        // list of another type fails only on get.
        assertEquals(1002, ((ArrayList<AbstractBasicData>) app.popData()).get(1).mAbstractNo);

        page.findViewById(R.id.session_sublist_bookmark).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);    // no calendar here: the bookmark alone
        // selectAbstractLikeSearchText returns a map from session number to its rows, so the
        // bookmark is read back from the database, not from the view.
        assertTrue(app.getDatabaseManager().selectAbstractLikeSearchText("101", 11).get(101).get(0).mIsSessionBookmarked);
        page.findViewById(R.id.session_sublist_map).performClick();
        assertEquals(PosterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.session_sublist_memo).performClick();
        Intent memo = shadowOf(page).getNextStartedActivity();
        assertEquals(MemoEditActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals(101, memo.getIntExtra("NO", 0));
    }

    @Test
    public void sessionRowsShowTheirOwnSessionAndMapWhenReused() {
        SearchSubListExpandAnimeActivity page = open(SearchSubListExpandAnimeActivity.class, new Intent()
                .putExtra("INTENT_SEARCH_TYPE", 11).putExtra("INTENT_SEARCH_NO", 101));
        // Both rows are loaded straight from the database, keyed by session number as above, to
        // build a two-row adapter by hand.
        AbstractBasicData poster = app.getDatabaseManager().selectAbstractLikeSearchText("201", 11).get(201).get(0);    // its room has no map
        AbstractBasicData symposium = app.getDatabaseManager().selectAbstractLikeSearchText("101", 11).get(101).get(0);
        jp.co.telvivio.endoscopic.society.adapter.SessionListAdapter adapter = new jp.co.telvivio.endoscopic.society.adapter.SessionListAdapter(
                page, R.layout.session_sublist_item, new AbstractBasicData[] { poster, symposium });
        ListView list = (ListView) page.findViewById(R.id.search_listView);
        // A new row (no convertView) for the poster session, whose room has no map, hides the map
        // button.
        View row = adapter.getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.session_sublist_map).getVisibility());
        // Passing the same row back as convertView checks that binding the symposium resets what
        // the poster row set.
        row = adapter.getView(1, row, list);    // the row reused for the next session
        assertEquals("シンポジウム1 早期胃癌の内視鏡診断", ((TextView) row.findViewById(R.id.session_sublist_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.session_sublist_map).getVisibility());
        // The map button's tag must be the symposium object itself, checked with ==, so a tap
        // would act on the row now shown.
        assertTrue(symposium == row.findViewById(R.id.session_sublist_map).getTag());
    }

    @Test
    public void anExpandableViewClosedAtOnceOpensAgainAnimated() {
        // The view has a real parent with LinearLayout params, so its layout params carry the
        // bottom margin that is checked at the end.
        android.widget.LinearLayout parent = new android.widget.LinearLayout(app);
        jp.co.telvivio.endoscopic.society.logic.ExpandableView view = new jp.co.telvivio.endoscopic.society.logic.ExpandableView(app);
        view.addView(new View(app), new android.widget.FrameLayout.LayoutParams(100, 100));
        parent.addView(view, new android.widget.LinearLayout.LayoutParams(100, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        // Exact 100 by 400 specs give the 100 by 100 child a measured height before the view is
        // closed.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 400);
        // Closed without animation first; the animated open that follows must still reach the
        // fully open state.
        view.close(false);
        view.open(true);
        android.view.animation.Animation animation = view.getAnimation();
        // Two transformation calls 1000 ms apart; the second is treated as the end of the open
        // animation.
        animation.getTransformation(1000, new android.view.animation.Transformation());
        animation.getTransformation(2000, new android.view.animation.Transformation());    // the end
        // A margin of 0 and VISIBLE are what an open view must end with, whatever the instant
        // close left behind.
        assertEquals(0, ((android.widget.LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void keywordListsItsAbstracts() {
        // The keyword screen lists abstracts, so the numbers are read with sessions set to false.
        SearchKeywordActivity keyword = open(SearchKeywordActivity.class, new Intent().putExtra("INTENT_SEARCH_TEXT", "ESD"));
        assertEquals(Arrays.asList(1003, 1004, 1011, 1012, 1014), rows(keyword, false));
        // The first keyword hit is protected, so the password screen comes before the abstract
        // itself.
        assertEquals(JRCPasswordActivity.class.getName(), click(keyword, 0).getComponent().getClassName());
    }

    @Test
    public void chairOpensThePersonsScheduleWithBookmarkMemoCvAndFontSize() throws Exception {
        Activity chairs = fromTop(R.id.activity_top_chair_aciv);
        ListView list = (ListView) chairs.findViewById(R.id.search_listView);
        // The count includes every row of the chair list; the person looked up below is at
        // position 5.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("山田 太郎", ((PersonInfo) list.getItemAtPosition(5)).mPersonName);
        Intent intent = click(chairs, 5);
        assertEquals(SearchListAuthorActivity.class.getName(), intent.getComponent().getClassName());
        // The file name joins the society number, the person's id and "detail.txt" in the
        // society's download directory, where the person page reads the CV.
        File cv = new File(FileManager.getSocietyDownloadDirName(app) + "212_person_P001_detail.txt");
        // The file is copied before the page is built; it is deleted at the end so that other
        // tests do not see it.
        Files.copy(new File("stubs/data/files/212/person_P001_detail.txt").toPath(), cv.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SearchListAuthorActivity author = open(SearchListAuthorActivity.class, intent);

        // the name, the chair heading, a day, then his session with its own times
        ListView schedule = (ListView) author.findViewById(R.id.search_listView);
        // Position 3 is the session row in the order the comment above gives.
        View session = schedule.getAdapter().getView(3, null, schedule);
        assertEquals("9:00-10:30 第1会場 国際会議場 メインホール",
                ((TextView) session.findViewById(R.id.attending_list_textView_dateTime)).getText().toString());
        // the row of his next session (no sub-title) drawn again for this one shows its sub-title
        session = schedule.getAdapter().getView(3, schedule.getAdapter().getView(5, null, schedule), schedule);
        assertEquals(View.VISIBLE, session.findViewById(R.id.attending_list_textView_title).getVisibility());

        // the person bookmark goes on, and off again on the second tap
        author.findViewById(R.id.tglBtnBookmark).performClick();
        // bookmarked is an int: 1 after the first tap, 0 after the second.
        assertEquals(1, app.getDatabaseManager().selectPersonBookmark("山田 太郎", false).get(0).bookmarked);
        author.findViewById(R.id.tglBtnBookmark).performClick();
        assertEquals(0, app.getDatabaseManager().selectPersonBookmark("山田 太郎", false).get(0).bookmarked);

        author.findViewById(R.id.tglBtnMemo).performClick();
        // The memo screen is built from the Intent the memo button started.
        MemoEditActivity memo = open(MemoEditActivity.class, shadowOf(author).getNextStartedActivity());
        ((EditText) memo.findViewById(R.id.memo_text)).setText("座長メモ");
        memo.findViewById(R.id.btnSave).performClick();
        // Robolectric does not deliver results between these activities, so the memo's result code
        // is handed to the person page here; the page then sets the memo button checked.
        shadowOf(author).callOnActivityResult(0, shadowOf(memo).getResultCode(), null);
        assertTrue(((ToggleButton) author.findViewById(R.id.tglBtnMemo)).isChecked());

        author.findViewById(R.id.iconPerson4).performClick();
        // The dialog's message starts with the first line of the CV file copied in above.
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("東都大学 消化器内科 教授"));
        author.findViewById(R.id.btnFontBig).performClick();
        // Big is the largest size: the stored size becomes 2 and the big button turns off.
        assertEquals(2, FontSizeManager.getFontSize(app));
        assertFalse(author.findViewById(R.id.btnFontBig).isEnabled());
        // Runs only if every assertion above passed.
        cv.delete();
    }
}
