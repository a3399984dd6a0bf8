/*
 * Checks the HTML templates in the webview assets. detail.htm must hold every placeholder,
 * stylesheet and script function listed in the first test. Every img, css, css_tablet or js path
 * named there, in greeting.html or in the extra list must open as an asset. Other tests read a
 * page saved in private files through FileManager.getHTMLStr and check the greeting templates.
 */
package jp.co.telvivio.endoscopic.society.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs with a plain Application rather than the app's own, so no app start-up runs before these
 * template reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebTemplatesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void detailPageHoldsWhatDetailActivityFillsAndCalls() throws IOException {
        // An empty AbstractBasicData is enough because only the raw template text is read.
        String html = new DetailHTML(context, new AbstractBasicData()).getAssetsHTMLString("webview/detail.htm", "UTF-8");
        String[] keys = { "#MEMO_IMG#", "<ABSTRACT_DATE_ROOM>", "<SESSION_TITLE>", "<HOST_CONTENTS>", "<HOSTGREETING_CONTENTS>",
                "<ABSTRACT_TITLE>", "<LIKE_BUTTON>", "<PRESENTER_CONTENTS>", "<AUTHOR_CONTENTS>", "<COMMENTATOR_CONTENTS>",
                "<COSPONSORSHIP_CONTENTS>", "<ABSTRACT_HEADER>", "<ABSTRACT_IMG>", "<ABSTRACT_URL>", "<ASSOCIATE_PDF>",
                "###KEYWORD_1###", "###KEYWORD_2###", "###KEYWORD_3###", "<ABSTRACT>", "<fontsize>", "<header_fontsize>",
                "##SCRIPT##", "mc_off", "js/jquery.min.js",
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_common.css\" />",
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_detail.css\" />",
                "function smaller()", "function middle()", "function larger()", "function setLikeStatus(n)",
                "function setLikeCount(n)", "function setBookmarkStatus(n)", "function setBookmarkRegisteredCount(n)",
                "function expandFunc(section, language)", "AbstructMap.AbstructMapIntent()", "MemoJs.MemoIntent()",
                "AbstructBookbarkChange.AbstructBookbark()" };
        for (String key : keys) {
            // The key is the failure message, so a failing run names the missing entry.
            assertTrue(key, html.contains(key));
        }

        // every file the pages and DetailActivity's markup name is in the assets
        StringBuilder named = new StringBuilder(html).append(" img/list_btn_memo_off_7.png img/list_btn_memo_presentation_7.png"
                + " img/detail_btn_mc_off_en.png img/detail_icon_session.png img/detail_icon_date.png img/detail_icon_program.png"
                + " img/detail_icon_mc.png img/detail_icon_human.png img/detail_icon_kyousai.png img/pdfview_off_03.png"
                + " img/pdf_download.png img/pdf_download_en.png img/list_btn_download_off.png img/detail_btn_subauthor_open.png"
                + " img/detail_btn_subauthor_open_en.png img/detail_btn_subauthor_close_en.png img/star_s_icon_off.png"
                + " img/star_s_icon_on.png img/bookmark_s_icon_off.png img/bookmark_s_icon_on.png css/gifbannar.css"
                + " css_tablet/stylesheet_common.css css_tablet/stylesheet_detail.css css_tablet/stylesheet_host_greeting.css.css");
        named.append(new GreetingHTML(context, new AppSettingInfo()).getAssetsHTMLString("webview/greeting.html", "UTF-8"));
        // The alternation backtracks, so css_tablet/stylesheet_host_greeting.css.css matches whole
        // even though css is tried first.
        Matcher m = Pattern.compile("(?:img|css|css_tablet|js)/[A-Za-z0-9_.]+\\.(?:png|css|js)").matcher(named);
        while (m.find()) {
            // open throws an IOException for an absent asset, which fails the test; close releases
            // the stream.
            context.getAssets().open("webview/" + m.group()).close();
        }
    }

    @Test
    public void aPageSavedInThePrivateFilesReadsBack() throws IOException {
        // try-with-resources closes the file before it is read back.
        try (java.io.OutputStream out = context.openFileOutput("saved.htm", Context.MODE_PRIVATE)) {
            out.write("<p>saved</p>".getBytes("UTF-8"));
        }
        // The name is resolved inside the app's private files folder.
        assertEquals("<p>saved</p>", FileManager.getHTMLStr(context, "saved.htm"));
    }

    @Test
    public void greetingPagesTakeTheirTextAndSession() throws IOException {
        String greeting = new GreetingHTML(context, new AppSettingInfo()).getAssetsHTMLString("webview/greeting.html", "UTF-8");
        assertTrue(greeting.contains("<GREETING_TEXT>") && greeting.contains("##fontsize##px"));
        assertTrue(greeting.contains("div.greeting { border-left-color: ' + window.appInfo.getThemeColor() + '; }"));

        // Even with a null second argument, parse must replace the session-name placeholder.
        assertFalse(new HostGreetingHTML(context, null).parse("webview/host_greeting.htm", "utf-8").contains("##SESSION_NAME##"));
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", new HostGreetingHTML(context, null).parse("webview/missing.htm", "utf-8"));
    }
}
