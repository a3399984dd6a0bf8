/*
 * Checks the top menu's unread-news badge against the news screen for society 212. The test starts
 * StubServer, logs in, and reads the badge. It then opens the news list from the news button and
 * reads the first item. Last, it refocuses the top menu and expects the badge to have dropped by
 * one. tearDown undoes the server and the databases.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.StubServer;

/** The news of the top menu, from the stand-in server (three items for society 212). */
@RunWith(RobolectricTestRunner.class)
public class SearchInformationActivityTest {

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the next test never finds a running server or a
        // left-over database.
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void theBadgeCountsTheUnreadNewsAndReadingOneLowersIt() throws Exception {
        StubServer.start();
        // The application returned by selectSociety212 is passed in, so the login setting lands in
        // the instance that TopActivity uses.
        SettingManager.setFastLogin(212, false, DatabaseManagerTest.selectSociety212());
        // The badge is read only after the window gains focus; the recount at the end is driven
        // the same way.
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup().windowFocusChanged(true);
        BookmarkSyncTest.drain();
        TextView badge = (TextView) top.get().findViewById(R.id.activity_top_info_count_actv);
        assertEquals("3", badge.getText().toString());

        top.get().findViewById(R.id.activity_top_info_aciv).performClick();
        // The Intent that Top started is reused as it is, so the news screen gets whatever extras
        // Top put in it.
        Intent intent = shadowOf(top.get()).getNextStartedActivity();
        SearchInformationActivity news = Robolectric.buildActivity(SearchInformationActivity.class, intent).setup().get();
        ListView list = (ListView) news.findViewById(R.id.pdfList);
        assertEquals(3, list.getAdapter().getCount());
        // Each row of this adapter is a Map, and the heading sits under the "title" key.
        assertEquals("会場変更のお知らせ", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        // Reading one item is what turns the later badge from 3 into 2.
        shadowOf(list).performItemClick(0);
        assertEquals("ビデオセッションは第2会場で行います。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The activity is not rebuilt, so focus is lost and regained to make Top count the unread
        // news again.
        top.windowFocusChanged(false).windowFocusChanged(true);
        BookmarkSyncTest.drain();
        assertEquals("2", badge.getText().toString());
    }
}
