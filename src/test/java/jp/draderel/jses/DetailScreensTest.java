/*
 * Exercises the detail screens of society 212 under Robolectric: the figure viewer, the filter
 * items, the exhibitor category and detail screens, the password screens and the abstract detail
 * page with its web view, script bridges and links. Helpers build an activity from an intent and
 * push an abstract list onto the application's shared stack, as the session screen does. Other
 * helpers drive the password dialog and read what the WebView shadow last loaded. Robolectric
 * starts no follow-on activity, so many checks take the intent a screen started and build the
 * target screen from it. Tests that reach the server start StubServer and stop it in finally, and
 * tearDown removes the databases so direct SQL edits never leak between tests.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.telvivio.android.util.PathUtil;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.FilterList;
import jp.co.telvivio.endoscopic.society.js.JSAppBridge;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.FontSizeManager;
import jp.co.telvivio.endoscopic.society.logic.JSDetailBridge;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubServer;

/** Memo, figure, filters, exhibitor category and detail, and the detail page with its password screens, on society 212. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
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
     * setClass retargets the given intent, so an intent captured from another screen, or a bare
     * new Intent, can be replayed against the chosen screen class.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void click(ListView list, int position) {
        // Builds the row's view from the adapter and passes it with the row id, so the list's
        // click listener gets the same arguments as a real tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The abstracts of session 101 on the shared stack, as the session page hands them to the detail page. */
    private ArrayList<AbstractBasicData> pushSession101() {
        // The search for "101" returns abstracts grouped by session number in a LinkedHashMap;
        // only session 101's list is pushed, and the same list is returned so a test can compare
        // it with what the page later hands back.
        LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = app.getDatabaseManager().selectAbstractLikeSearchText("101", 11);
        app.pushData(map.get(101));
        return map.get(101);
    }

    /** Types into the password dialog and presses its login button. */
    private static void enter(String password) {
        // Works on the most recently shown dialog, so the screen must already have put up its
        // password dialog; idling the main looper runs whatever the login button posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_ADD_TITLE)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the password dialog and presses the keyboard's Enter key once. */
    private static void pressEnter(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_ADD_TITLE)).setText(password);
        // A down and an up event make one key press; the wrong-password test relies on this single
        // press bringing exactly one error toast.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detail page on the pushed list at index, past its password. */
    private static DetailActivity openPage(int index) {
        // The flag makes the page take its list from the application's stack, and the index picks
        // the abstract it opens on, 0 being the first; the right password is entered as soon as
        // the page is built.
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true).putExtra("INTENT_START_PAGE_INDEX", index));
        enter("jses2026");
        return detail;
    }

    private static WebView web(DetailActivity detail) {
        return ((WebViewLayout) detail.findViewById(R.id.WebViewIntroduction)).getWebView();
    }

    /** The HTML the page shows (null before the password). */
    private static String html(DetailActivity detail) {
        // The shadow holds no loaded data until the page calls loadDataWithBaseURL, so a null here
        // means the page never rendered, which the password tests rely on.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web(detail)).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** A flick across the page: to the next abstract (right to left) or the previous one. */
    private static void flick(DetailActivity detail, boolean next) {
        // Both events share the down time t; x goes from 400 to 100 for the next abstract or from
        // 100 to 400 for the previous one, a horizontal travel of 300 against a vertical drift of
        // 10.
        long t = SystemClock.uptimeMillis();
        web(detail).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, next ? 400 : 100, 300, 0));
        web(detail).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, next ? 100 : 400, 310, 0));
    }

    /** Waits for the page's script call that the server's answer brings. */
    private static void awaitScript(DetailActivity detail, String script) throws InterruptedException {
        // The server's answer arrives off the main thread, so the helper keeps looping until the
        // script URL shows up; the assertion after the wait makes a wait that ended without it
        // fail with both values.
        Looping.until(() -> script.equals(shadowOf(web(detail)).getLastLoadedUrl()));
        assertEquals(script, shadowOf(web(detail)).getLastLoadedUrl());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    private void updateConference(String sql, String value) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.", null, SQLiteDatabase.OPEN_READWRITE);
        // The value is bound as an argument, so texts with dollar signs, backslashes or quotes
        // reach the table unchanged; the edit goes into the file before any screen reads it.
        db.execSQL(sql, new Object[] { value });
        db.close();
    }

    @Test
    public void figureShowsTheDownloadedImageAndClosesOnTap() throws Exception {
        // The screen is given only "abstract_1001.png" as ROOM_NO, so the image loads only if the
        // screen itself prefixes the society number and the download folder.
        File file = new File(FileManager.getSocietyDownloadDirName(app) + "212_abstract_1001.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetailAbstructImage figure = open(DetailAbstructImage.class, new Intent().putExtra("ROOM_NO", "abstract_1001.png"));
        ImageView image = (ImageView) figure.findViewById(R.id.abstruct_image);
        // A width of 40 matches the bitmap written above, which shows that this file was decoded.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(figure.isFinishing());
        file.delete();
    }

    @Test
    public void filterItemsToggleAndAnswer98Then97() {
        // Fills LibraryManager's static filter source for society 212 before the screen reads it;
        // because the data is static, the test clears it at the end so later tests start without
        // it.
        LibraryManager.isFilterCheck(app, 212);
        FilterItemListActivity items = open(FilterItemListActivity.class, new Intent().putExtra("LISTTYPE_INTENT", 1));
        assertEquals("領域", ((TextView) items.findViewById(R.id.title_bar)).getText().toString());
        click((ListView) items.findViewById(R.id.pdfList), 0);
        // List type 1 matches the LISTTYPE_INTENT the screen was opened with, and row 0 is the
        // item clicked above.
        FilterList item = LibraryManager.mScheduleFilterDataSource.get(1).get(0);
        assertTrue(item.isFilter);
        assertTrue(LibraryManager.existFilterAtType(1));
        // Toggling an item already sets result code 98; pressing the enter button replaces it with
        // 97 and finishes the screen.
        assertEquals(98, shadowOf(items).getResultCode());
        items.findViewById(R.id.btnEnter).performClick();
        assertEquals(97, shadowOf(items).getResultCode());
        assertTrue(items.isFinishing());
        LibraryManager.scheduleFilterDataSourceClear(app);
    }

    @Test
    public void exhibitorCategoryAnswersTheChoice() {
        SearchExhibitorCategoryActivity categories = open(SearchExhibitorCategoryActivity.class, new Intent());
        ListView list = (ListView) categories.findViewById(R.id.search_listView);
        assertEquals(5, list.getAdapter().getCount());    // すべて + 4
        click(list, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        // With retType 0, categoryNo carries the clicked position 2 unchanged.
        assertEquals(0, shadowOf(categories).getResultIntent().getIntExtra("retType", -1));
        assertEquals(2, shadowOf(categories).getResultIntent().getIntExtra("categoryNo", -1));
    }

    @Test
    public void exhibitorRowOpensItsDetail() throws Exception {
        // the logo as the exhibitor data download saves it
        java.nio.file.Files.copy(new File("stubs/data/files/212/exhibitor/logo_1.png").toPath(), FileManager.getFile("logo_1.png", app).toPath());
        SearchExhibitorActivity exhibitors = open(SearchExhibitorActivity.class, new Intent());
        click((ListView) exhibitors.findViewById(R.id.search_listView), 1);    // under the section "あ"
        Intent intent = shadowOf(exhibitors).getNextStartedActivity();
        assertEquals(DetailExhibitorActivity.class.getName(), intent.getComponent().getClassName());
        DetailExhibitorActivity detail = open(DetailExhibitorActivity.class, intent);
        assertEquals("アオバ光学株式会社", ((TextView) detail.findViewById(R.id.exhibitor_name)).getText().toString());
        // 200 is the width of the logo file copied in above, so the detail screen shows the image
        // the download saved.
        assertEquals(200, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.exhibitor_logo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void passwordScreenSaysAWrongPasswordAndHandsTheListToTheDetailPage() {
        pushSession101();
        JRCPasswordActivity password = open(JRCPasswordActivity.class,
                new Intent().putExtra("INTENT_GLOBAL_DATA", true).putExtra("INTENT_START_PAGE_INDEX", 1));
        pressEnter("jses2026-2");    // another society's
        assertEquals(password.getString(R.string.MSG_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
        // Null means the wrong password started nothing.
        assertNull(shadowOf(password).getNextStartedActivity());
        assertFalse(password.isFinishing());    // it asks again
        enter("jses2026");
        Intent intent = shadowOf(password).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // the page opens on the same abstract and asks no password again
        DetailActivity detail = open(DetailActivity.class, intent);
        assertEquals("S1-2", title(detail));
        assertTrue(html(detail).contains("NBI 併用拡大観察の有用性"));
    }

    @Test
    public void passwordScreenTakesTheEnterDialogAwayAndClosesWithoutAList() {
        pushSession101();
        // The list comes from the stack but no start index is given; the first dialog is kept so
        // the test can show that a wrong entry dismisses it and a new dialog takes its place.
        open(JRCPasswordActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        pressEnter("jses");    // asked again in a new dialog, the first one gone
        assertFalse(first.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // started without the data flag, on a first launch (no saved state)
        assertTrue(open(JRCPasswordActivity.class, new Intent()).isFinishing());
        // Neither screen has a list to work on without the data flag, so both finish at once.
        assertTrue(open(DetailActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void anUnsetPasswordLetsNoEmptyEntryIn() {
        // With the ListType 130 rows set, an empty entry starts nothing for session 203's list,
        // and for session 101 it brings the error toast and leaves the page unloaded.
        updateConference("UPDATE tblCommonList SET Information=? WHERE ListType=130", "jses2026");    // the second and third unset
        app.pushData(app.getDatabaseManager().selectAbstractLikeSearchText("203", 11).get(203));    // society 2
        JRCPasswordActivity password = open(JRCPasswordActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        enter("");
        assertNull(shadowOf(password).getNextStartedActivity());
        pushSession101();    // society 1: any of the passwords
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        enter("");
        assertEquals(detail.getString(R.string.MSG_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(html(detail));
    }

    @Test
    public void noPasswordRowsOpenTheListOnce() {
        // With no password rows, both the page and the password screen start CommonListActivity;
        // the null that follows each start shows it happened only once.
        updateConference("DELETE FROM tblCommonList WHERE ListType=?", "130");
        pushSession101();
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        assertEquals(CommonListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(detail).getNextStartedActivity());
        pushSession101();
        JRCPasswordActivity password = open(JRCPasswordActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        assertEquals(CommonListActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void abstractPasswordSaysAWrongOneOncePerKeyAndOpensOnTheRightOne() {
        pushSession101();
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        pressEnter("jses");
        // One key press gives one toast, even though the dialog receives both a down and an up
        // event.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(detail.getString(R.string.MSG_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(html(detail));
        enter("jses2026");
        assertTrue(html(detail).contains("拡大内視鏡による早期胃癌の範囲診断"));
    }

    @Test
    public void pageShowsTheAbstractAndTurnsToItsNeighbours() {
        // The new abstract text holds a dollar sign and a backslash, which have special meanings
        // in a String.replaceAll replacement; the page must still show them as written.
        updateConference("UPDATE tblAbstract SET Abstract=? WHERE AbstractNo=1002", "<p>費用 $100、C:\\data</p>");
        // the keyword search's list: S1-1, S1-2 (room 1), P-1 (the poster room, no map)
        ArrayList<AbstractBasicData> list = new ArrayList<AbstractBasicData>();
        // The map is a LinkedHashMap, so values() keeps the search's order and the flattened list
        // runs S1-1, S1-2, P-1, the order the flicks below move through.
        for (ArrayList<AbstractBasicData> rows : app.getDatabaseManager().selectAbstractLikeSearchText("拡大内視鏡", 5).values()) {
            list.addAll(rows);
        }
        app.pushData(list);
        DetailActivity detail = openPage(1);
        assertEquals("S1-2", title(detail));
        String html = html(detail);
        assertTrue(html.contains("NBI 併用拡大観察の有用性") && html.contains("小林 大輔") && html.contains("北辰医科大学 内視鏡部"));
        // The date line is built from the session's times, and no "%%" marker may be left in the
        // generated HTML.
        assertTrue(html.contains("2026年12月11日(金) 9:20-9:40") && !html.contains("%%"));
        assertTrue(html.contains("<p>費用 $100、C:\\data</p>"));
        // From index 1, a next flick opens index 2, P-1, whose room has no map, so the map button
        // hides; the previous flick goes back to S1-2 and the button shows again.
        flick(detail, true);
        assertEquals("P-1", title(detail));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnMap).getVisibility());
        flick(detail, false);
        assertEquals("S1-2", title(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnMap).getVisibility());
    }

    @Test
    public void pageShowsDollarsAndBackslashesInItsTextsAndAnAbstractWithoutTimes() {
        // Each edit puts a dollar group reference or a backslash into a different source (abstract
        // title, keyword, session name, person name), so each one's path into the HTML is checked.
        updateConference("UPDATE tblAbstract SET AbstractTitle=? WHERE AbstractNo=1002", "NBI $1 C:\\data");
        updateConference("UPDATE tblAbstract SET Keyword1=? WHERE AbstractNo=1002", "$2");
        updateConference("UPDATE tblSession SET SessionName=? WHERE SessionNo=101", "シンポジウム$1");
        updateConference("UPDATE tblPerson SET PersonName=? WHERE PersonNo='P009'", "小林 $1");
        pushSession101();
        String html = html(openPage(1));
        assertTrue(html.contains("NBI $1 C:\\data") && html.contains(">$2</a>") && html.contains("シンポジウム$1") && html.contains("小林 $1"));
        // a session without times: its abstract shows without a date
        updateConference("UPDATE tblSession SET StartDate=?, EndDate='' WHERE SessionNo=175", "");
        app.pushData(app.getDatabaseManager().selectAbstractLikeSearchText("175", 11).get(175));
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        assertTrue(html(detail).contains("AI 支援内視鏡の臨床導入") && !html(detail).contains("2026年"));
    }

    @Test
    public void pageControlsOpenTheMapFigureAndKeywordAndSetTheFontSize() throws Exception {
        File file = new File(FileManager.getSocietyDownloadDirName(app) + "212_abstract_1001.png");
        // Copies a real PNG under the name the page looks for; REPLACE_EXISTING lets a file left
        // by an earlier run be overwritten.
        Files.copy(new File("stubs/data/files/212/abstract_1001.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        pushSession101();
        DetailActivity detail = openPage(0);
        detail.findViewById(R.id.btnFontBig).performClick();
        // The font button both runs a script on the page and stores the size, which reads 2 after
        // this one step.
        assertEquals("javascript:larger();", shadowOf(web(detail)).getLastLoadedUrl());
        assertEquals(2, FontSizeManager.getFontSize(app));
        detail.findViewById(R.id.btnMap).performClick();
        assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("ROOM_NO"));    // PosterActivity
        assertTrue(html(detail).contains("src=\"" + file.getPath() + "\""));
        // The script interfaces are inner classes of the activity, so the test creates them on it
        // and calls their methods as the page would; idling runs the start they post.
        detail.new Abstruct_Image().pushLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abstract_1001.png", shadowOf(detail).getNextStartedActivity().getStringExtra("ROOM_NO"));    // DetailAbstructImage
        detail.new KeyWordLink1().KeyWord_1();
        shadowOf(Looper.getMainLooper()).idle();
        Intent keyword = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchKeywordActivity.class.getName(), keyword.getComponent().getClassName());
        assertEquals("拡大内視鏡", keyword.getStringExtra("INTENT_SEARCH_TEXT"));
        file.delete();
    }

    @Test
    public void pageScriptCallsFromTheBridgeThreadRunOnTheMainThread() throws Exception {
        pushSession101();
        DetailActivity detail = openPage(0);
        // The thread prepares its own Looper and makes two script calls from it; nothing is read
        // back until the main looper is idled after join, so the starts must happen on the main
        // thread.
        Thread bridge = new Thread(() -> {    // the web view's bridge thread, busy in the call
            Looper.prepare();
            detail.new KeyWordLink1().KeyWord_1();
            detail.new AbstructMap().AbstructMapIntent();
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is read newest first here, so the map launch, which was made second, comes out
        // before the keyword search.
        assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("ROOM_NO"));    // PosterActivity, the last one
        assertEquals(SearchKeywordActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookmarkAndLikeGoToTheServerAndItsCountsComeBack() throws Exception {
        // Started before the page and stopped in finally, so a failed assertion never leaves the
        // server running for later tests.
        StubServer.start();
        try {
            pushSession101();
            DetailActivity detail = openPage(0);
            detail.new GetBookmarkRegisteredJS().BookmarkRegisteredJSIntent();
            shadowOf(Looper.getMainLooper()).idle();
            // Item 0 of the bookmark menu adds the bookmark; the new count reaches the page only
            // as a javascript: URL once the server answers.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);    // 演題をブックマーク
            awaitScript(detail, "javascript:setBookmarkRegisteredCount(1);");
            assertEquals(detail.getString(R.string.MSG_ADDED_BOOKMARK_ABSTRACT), ShadowToast.getTextOfLatestToast());
            assertTrue(app.getDatabaseManager().selectAbstractLikeSearchText("1001", 99).get(101).get(0).mIsBookmarked);
            assertEquals(10, shadowOf(detail).getResultCode());    // the list reads its bookmarks again

            // The flick moves to S1-2, so the like goes to a different abstract from the bookmark.
            flick(detail, true);
            assertEquals("S1-2", title(detail));
            detail.new PostLikeCountJS().PostLikeCountJSIntent();
            awaitScript(detail, "javascript:setLikeCount(1);");
            assertEquals(detail.getString(R.string.MSG_ADDED_LIKE), ShadowToast.getTextOfLatestToast());

            flick(detail, false);    // the page loaded: its counts come from the server
            // Calls onPageFinished directly because the shadow WebView loads nothing; this makes
            // the page ask the server again for S1-1's counts.
            shadowOf(web(detail)).getWebViewClient().onPageFinished(web(detail), "file:///android_asset/webview/");
            awaitScript(detail, "javascript:setBookmarkRegisteredCount(1);");
            detail.new GetBookmarkRegisteredJS().BookmarkRegisteredJSIntent();    // bookmarked: off without asking
            awaitScript(detail, "javascript:setBookmarkRegisteredCount(0);");
            assertEquals(detail.getString(R.string.MSG_REMOVE_BOOKMARK_ABSTRACT), ShadowToast.getTextOfLatestToast());
            assertFalse(app.getDatabaseManager().selectAbstractLikeSearchText("1001", 99).get(101).get(0).mIsBookmarked);
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void memoShowsAgainAndTheAbstractPdfOpensAfterIt() throws Exception {
        StubServer.start();
        try {
            pushSession101();
            DetailActivity detail = openPage(1);    // S1-2 has its PDF on the PDF host
            detail.findViewById(R.id.tglBtnMemo).performClick();
            MemoEditActivity memo = open(MemoEditActivity.class, shadowOf(detail).getNextStartedActivity());
            ((EditText) memo.findViewById(R.id.memo_text)).setText("NBI の条件");
            memo.findViewById(R.id.btnSave).performClick();
            // Passes the memo screen's result code back to the page as onActivityResult, with
            // request code 0 and no data.
            shadowOf(detail).callOnActivityResult(0, shadowOf(memo).getResultCode(), null);
            assertTrue(((ToggleButton) detail.findViewById(R.id.tglBtnMemo)).isChecked());
            assertTrue(html(detail).contains("list_btn_memo_presentation_7.png"));

            // With checkActivities on, the shadow application finds no activity for the PDF view
            // intent; the saved password dialog lets the wait end only when a new dialog appears.
            shadowOf(app).checkActivities(true);    // no PDF viewer installed yet
            AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
            detail.new Abstruct_URL().pushLink_URL();
            Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != password);
            assertEquals(detail.getString(R.string.MASSAGE_NO_PDF), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // With checks off, starts succeed again, so the second press goes straight to the
            // viewer intent and the page finishes.
            shadowOf(app).checkActivities(false);
            detail.new Abstruct_URL().pushLink_URL();    // downloaded: straight to the viewer
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue(detail.isFinishing());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void hostGreetingOpensThroughThePagesBridge() {
        pushSession101();
        DetailActivity detail = openPage(0);
        WebViewLayout page = (WebViewLayout) detail.findViewById(R.id.WebViewIntroduction);
        // Fetches the object the page registered under JSDetailBridge's name, the one its scripts
        // call.
        JSDetailBridge bridge = (JSDetailBridge) shadowOf(page.getWebView()).getJavascriptInterface(JSDetailBridge.JS_OBJECT_NAME);
        assertNotNull(bridge);
        bridge.onButtonHostGreeting();
        shadowOf(Looper.getMainLooper()).idle();
        Intent greeting = shadowOf(detail).getNextStartedActivity();
        assertEquals(HostGreetingActivity.class.getName(), greeting.getComponent().getClassName());
        assertEquals("司会の言葉", greeting.getStringExtra("HOST GREETINGTITLE"));
    }

    @Test
    public void hostGreetingShowsItsTextAsItIs() {
        // The base intent carries only the title; the first screen gets a copy with a text holding
        // a dollar sign and a backslash, and the second gets the base as is, to check that a
        // missing text leaves no HOSTGREETING marker in the HTML.
        Intent intent = new Intent().putExtra(HostGreetingActivity.HOSTGREETINGTITLE, "司会の言葉");
        HostGreetingActivity greeting = open(HostGreetingActivity.class, new Intent(intent).putExtra(HostGreetingActivity.HOSTGREETING, "参加費 $10、C:\\data"));
        WebView web = ((WebViewLayout) greeting.findViewById(R.id.WebViewDetail)).getWebView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("参加費 $10、C:\\data"));
        greeting = open(HostGreetingActivity.class, intent);    // no text: an empty greeting
        web = ((WebViewLayout) greeting.findViewById(R.id.WebViewDetail)).getWebView();
        assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("HOSTGREETING"));
    }

    @Test
    public void pageLinksOpenTheirScreensAndItsScriptsTakeAppInfo() throws Exception {
        ArrayList<AbstractBasicData> list = pushSession101();
        DetailActivity detail = openPage(1);
        WebView web = web(detail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String base = "file:///android_asset/webview/";
        // appInfo (JSAppBridge) for the page's scripts: the theme colour and the image paths come from it
        JSAppBridge info = (JSAppBridge) shadowOf(web).getJavascriptInterface(JSAppBridge.JS_OBJECT_NAME);
        assertEquals("#1F3F73 #FFFFFF", info.getThemeColor() + " " + info.getThemeTextColor());
        // Every declared JSAppBridge method must be public exactly when it has
        // @JavascriptInterface, so scripts can reach every public method and no private one is
        // marked; the method name serves as the failure message.
        for (Method method : JSAppBridge.class.getDeclaredMethods()) {
            assertEquals(method.getName(), Modifier.isPublic(method.getModifiers()), method.isAnnotationPresent(JavascriptInterface.class));
        }
        assertTrue(html(detail).contains("window.appInfo.getThemeColor()") && html(detail).contains("window.appInfo.getResourcePath("));

        // Page links are file URLs under the asset base; SessionLink carries the encoded session
        // name, session 101 and index 1, and true means the app handled the link instead of the
        // web view.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "SessionLink(" + Uri.encode(list.get(1).mSessionName) + ",101,1)"));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("INTENT_SEARCH_NO", 0));
        assertEquals(1, intent.getIntExtra("INTENT_START_PAGE_INDEX", 0));
        // The session link puts the page's list back on the shared stack for the next screen, so
        // popping it gives the same list.
        assertEquals(list, app.popData());

        assertTrue(client.shouldOverrideUrlLoading(web, base + "SHOW_HOSTGREETING(0)"));
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(list.get(0).mHostGreeting, intent.getStringExtra(HostGreetingActivity.HOSTGREETING));
        // the chair's greeting loads through a WebViewLayout too, its session name in appInfo's colours
        WebView greeting = ((WebViewLayout) open(HostGreetingActivity.class, intent).findViewById(R.id.WebViewDetail)).getWebView();
        String html = shadowOf(greeting).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div class=\"sessionName\">" + TextUtils.htmlEncode(list.get(0).mSessionName) + "</div>"));
        assertTrue(html.contains("window.appInfo.getThemeTextColor()"));
        assertNotNull(shadowOf(greeting).getJavascriptInterface(JSAppBridge.JS_OBJECT_NAME));

        // %23 is an encoded '#'; the abstract number sits between two of them after the room or
        // person id.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "RoomLink_(1)_%231001%23"));
        assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("ROOM_NO"));
        assertTrue(client.shouldOverrideUrlLoading(web, base + "CommentatorLink_(P008)_%231002%23"));
        assertEquals("中村 優子", shadowOf(detail).getNextStartedActivity().getStringExtra(SearchListAuthorActivity.AUTHORNAME));
        // A web link returns false, leaving the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.conference-host.example/jses2026/index.html"));
    }

    /** PathUtil, behind appInfo's image paths: a file URL names the file or folder at its path. */
    @Test
    public void pathUtilReadsAFileUrlAsThePathItNames() {
        // The absolute path makes addFileURL produce a complete file URL for both the file and its
        // folder.
        File dir = new File(FileManager.getSocietyDownloadDirName(app)).getAbsoluteFile();
        String file = new File(dir, "ConferenceDB_212.").getPath();
        assertTrue(PathUtil.isFileExsits(file) && PathUtil.isFileExsits(PathUtil.addFileURL(file)));
        assertTrue(PathUtil.isDirectory(dir.getPath()) && PathUtil.isDirectory(PathUtil.addFileURL(dir.getPath())));
        assertEquals("file://" + file, PathUtil.removeFileSpec("file://" + file));
    }
}
