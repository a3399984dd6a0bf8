package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.FilterList;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.JSDetailBridge;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;

/** Memo, figure, filters, exhibitor category and detail, and the joins of the detail page, on society 212. */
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

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The abstracts of session 101 on the shared stack, as the session page hands them to the detail page. */
    private ArrayList<AbstractBasicData> pushSession101() {
        LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = app.getDatabaseManager().selectAbstractLikeSearchText("101", 11);
        app.pushData(map.get(101));
        return map.get(101);
    }

    @Test
    public void memoIsSavedAndAnswered10() {
        MemoEditActivity memo = open(MemoEditActivity.class, new Intent().putExtra("NO", 1001).putExtra("SESSIONABSTRUCT", 0)
                .putExtra("ID", "S1-1").putExtra("Title", "拡大内視鏡").putExtra("Memo", ""));
        ((EditText) memo.findViewById(R.id.memo_text)).setText("範囲診断を確認");
        memo.findViewById(R.id.btnSave).performClick();
        assertEquals(10, shadowOf(memo).getResultCode());
        assertEquals("範囲診断を確認", app.getDatabaseManager().selectMemo(1001, 0));

        MemoEditActivity session = open(MemoEditActivity.class, new Intent().putExtra("NO", 101).putExtra("SESSIONABSTRUCT", 1)
                .putExtra("ID", "").putExtra("Title", "シンポジウム1").putExtra("Memo", ""));
        ((EditText) session.findViewById(R.id.memo_text)).setText("会場前方");
        session.findViewById(R.id.btnSave).performClick();
        assertEquals("会場前方", app.getSharedPreferences("PREFERENCES_FILE", 0).getString("SessionSave101", ""));
    }

    @Test
    public void figureShowsTheDownloadedImageAndClosesOnTap() throws Exception {
        File file = new File(FileManager.getSocietyDownloadDirName(app) + "212_abstract_1001.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetailAbstructImage figure = open(DetailAbstructImage.class, new Intent().putExtra("ROOM_NO", "abstract_1001.png"));
        ImageView image = (ImageView) figure.findViewById(R.id.abstruct_image);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(figure.isFinishing());
        file.delete();
    }

    @Test
    public void filterItemsToggleAndAnswer98Then97() {
        LibraryManager.isFilterCheck(app, 212);
        FilterItemListActivity items = open(FilterItemListActivity.class, new Intent().putExtra("LISTTYPE_INTENT", 1));
        assertEquals("領域", ((TextView) items.findViewById(R.id.title_bar)).getText().toString());
        click((ListView) items.findViewById(R.id.pdfList), 0);
        FilterList item = LibraryManager.mScheduleFilterDataSource.get(1).get(0);
        assertTrue(item.isFilter);
        assertTrue(LibraryManager.existFilterAtType(1));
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
        assertEquals(200, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.exhibitor_logo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void passwordScreenHandsTheListToTheDetailPage() {
        ArrayList<AbstractBasicData> list = pushSession101();
        JRCPasswordActivity password = open(JRCPasswordActivity.class,
                new Intent().putExtra("INTENT_GLOBAL_DATA", true).putExtra("INTENT_START_PAGE_INDEX", 1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_ADD_TITLE)).setText("jses2026");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(password).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("INTENT_START_PAGE_INDEX", 0));
        assertEquals(list, app.popData());
    }

    @Test
    public void hostGreetingOpensThroughThePagesBridge() {
        pushSession101();
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("INTENT_GLOBAL_DATA", true));
        WebViewLayout page = (WebViewLayout) detail.findViewById(R.id.WebViewIntroduction);
        JSDetailBridge bridge = (JSDetailBridge) shadowOf(page.getWebView()).getJavascriptInterface(JSDetailBridge.JS_OBJECT_NAME);
        assertNotNull(bridge);
        bridge.onButtonHostGreeting();
        shadowOf(Looper.getMainLooper()).idle();
        Intent greeting = shadowOf(detail).getNextStartedActivity();
        assertEquals(HostGreetingActivity.class.getName(), greeting.getComponent().getClassName());
        assertEquals("司会の言葉", greeting.getStringExtra("HOST GREETINGTITLE"));
    }
}
