/*
 * Robolectric tests that walk the greeting screens of society 212 and read what they show. The
 * first test clicks the greeting button on TopActivity and builds the selection screen from the
 * intent Top recorded. It then builds GreetingChairman from each intent the selection screen
 * records, checking name, affiliation, photo visibility and the WebView page. The second test
 * writes a greeting straight into the downloaded conference database and opens GreetingChairman
 * with an index extra. tearDown removes the databases after each test, so no test sees another's
 * edits.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.js.JSAppBridge;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** The top menu's greeting button on society 212, which has a president and a vice president. */
@RunWith(RobolectricTestRunner.class)
public class GreetingChairmanTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void theChosenPresidentsGreetingShowsPhotoAffiliationAndText() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        SettingManager.setFastLogin(212, false, app);
        // the vice president's photo, as the data download saves it (no photo of the president)
        Files.copy(new File("stubs/data/files/212/greeting_picture2.png").toPath(), FileManager.getFile("greeting_picture2.png", app).toPath());
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.activity_top_greeting_chairman_aciv).performClick();
        // Robolectric starts no activity by itself, so the intent Top recorded is passed to
        // buildActivity and the selection screen gets the same extras it would on a device.
        GreetingChairman_Select select = Robolectric.buildActivity(GreetingChairman_Select.class, shadowOf(top).getNextStartedActivity()).setup().get();
        assertEquals("副会長挨拶", ((Button) select.findViewById(R.id.button_President_Select_2)).getText().toString());
        // With two greetings in the data, the second button carries the vice president's label and
        // the third button is hidden.
        assertEquals(View.GONE, select.findViewById(R.id.button_President_Select_3).getVisibility());

        select.findViewById(R.id.button_President_Select_2).performClick();
        GreetingChairman greeting = Robolectric.buildActivity(GreetingChairman.class, shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals("佐藤 花子", ((TextView) greeting.findViewById(R.id.textView_greetingtitle)).getText().toString());
        assertEquals("北辰医科大学 内視鏡部 部長", ((TextView) greeting.findViewById(R.id.TextViewAffiliation_1)).getText().toString());
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.ImageViewPresident_1).getVisibility());
        // The greeting text is loaded with loadDataWithBaseURL, so the shadow's last such call
        // holds the HTML that reached the page.
        assertTrue(shadowOf((WebView) greeting.findViewById(R.id.TextViewMassage_1)).getLastLoadDataWithBaseURL().data.contains("副会長の佐藤です。"));
        assertTrue(shadowOf((WebView) greeting.findViewById(R.id.TextViewMassage_1)).getJavascriptInterface(JSAppBridge.JS_OBJECT_NAME) instanceof JSAppBridge);

        // without a photo the picture is hidden
        select.findViewById(R.id.button_President_Select_1).performClick();
        // The same selection screen is reused; only greeting_picture2.png was copied, so the first
        // greeting has no photo file.
        greeting = Robolectric.buildActivity(GreetingChairman.class, shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, greeting.findViewById(R.id.ImageViewPresident_1).getVisibility());
    }

    @Test
    public void aGreetingShowsItsDollarsAndBackslashes() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.", null, SQLiteDatabase.OPEN_READWRITE);
        // The Java literal doubles the backslash, so the stored text holds one backslash and one
        // dollar sign; the assertion uses the same literal and checks that both arrive on the page
        // unchanged.
        db.execSQL("UPDATE tblPresident SET GreetingText=? WHERE SortNo=2", new Object[] { "参加費は $10 です。C:\\data" });
        db.close();
        // Index 1 is expected to show the row with SortNo 2, the one just updated, without going
        // through Top or the selection screen.
        GreetingChairman greeting = Robolectric.buildActivity(GreetingChairman.class, new Intent().putExtra(GreetingChairman.KEY_GREETING_INDEX, 1)).setup().get();
        assertTrue(shadowOf((WebView) greeting.findViewById(R.id.TextViewMassage_1)).getLastLoadDataWithBaseURL().data.contains("参加費は $10 です。C:\\data"));
    }
}
