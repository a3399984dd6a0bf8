package jp.co.telvivio.endoscopic.society.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.js.JSAppBridge;
import jp.draderel.jses.HostGreetingActivity;
import jp.draderel.jses.PosterActivity;
import jp.draderel.jses.R;
import jp.draderel.jses.SearchListAuthorActivity;
import jp.draderel.jses.SearchSubListExpandAnimeActivity;
import jp.draderel.jses.SocietyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewLayoutTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void detailPageLinksOpenTheirScreens() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        WebViewLayout layout = new WebViewLayout(activity, null);
        ArrayList<AbstractBasicData> list = new ArrayList<AbstractBasicData>();
        for (ArrayList<AbstractBasicData> rows : app.getDatabaseManager().selectAbstractLikeSearchText("1001,1002", 99).values()) {
            list.addAll(rows);
        }
        layout.setIntentData(list, 1);
        WebView web = layout.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String base = "file:///android_asset/webview/";

        assertTrue(client.shouldOverrideUrlLoading(web, base + "SessionLink(" + Uri.encode(list.get(1).mSessionName) + ",101,1)"));
        Intent intent = screen.getNextStartedActivity();
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("INTENT_SEARCH_NO", 0));
        assertEquals(11, intent.getIntExtra("INTENT_SEARCH_TYPE", 0));
        assertEquals(1, intent.getIntExtra("INTENT_START_PAGE_INDEX", 0));
        assertSame(list, app.popData());

        assertTrue(client.shouldOverrideUrlLoading(web, base + "SHOW_HOSTGREETING(0)"));
        intent = screen.getNextStartedActivity();
        assertEquals(HostGreetingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(list.get(0).mHostGreeting, intent.getStringExtra(HostGreetingActivity.HOSTGREETING));
        // the chair's greeting loads through a WebViewLayout: appInfo is there and the page takes the theme colours from it
        WebView page = ((WebViewLayout) Robolectric.buildActivity(HostGreetingActivity.class, intent).setup().get().findViewById(R.id.WebViewDetail)).getWebView();
        assertNull(app.popData());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div class=\"sessionName\">" + TextUtils.htmlEncode(list.get(0).mSessionName) + "</div>"));
        assertTrue(html.contains("div.sessionName { background-color: ' + window.appInfo.getThemeColor() + '; color: ' + window.appInfo.getThemeTextColor() + '; }"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        JSAppBridge info = (JSAppBridge) shadowOf(page).getJavascriptInterface(JSAppBridge.JS_OBJECT_NAME);
        assertEquals("#1F3F73 #FFFFFF", info.getThemeColor() + " " + info.getThemeTextColor());
        for (Method method : JSAppBridge.class.getDeclaredMethods()) {
            assertEquals(method.getName(), Modifier.isPublic(method.getModifiers()), method.isAnnotationPresent(JavascriptInterface.class));
        }

        assertTrue(client.shouldOverrideUrlLoading(web, base + "RoomLink_(1)_%231001%23"));
        intent = screen.getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("ROOM_NO"));

        assertTrue(client.shouldOverrideUrlLoading(web, base + "CommentatorLink_(P008)_%231002%23"));
        intent = screen.getNextStartedActivity();
        assertEquals(SearchListAuthorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("中村 優子", intent.getStringExtra(SearchListAuthorActivity.AUTHORNAME));

        assertTrue(client.shouldOverrideUrlLoading(web, base + "SHOW_PDFLINK_PdfFileLink_(S1-2.pdf)"));
        intent = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://jp.draderel.jses.fileprovider/pdf/.JSES/212/S1-2.pdf", intent.getData().toString());

        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.conference-host.example/jses2026/index.html"));
    }
}
