package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.InformationData;

@RunWith(RobolectricTestRunner.class)
public class SearchInformationActivityTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    private static InformationData item(int no, String title, String date) {
        InformationData data = new InformationData();
        data.mInfoNo = no;
        data.mTitle = title;
        data.mText = title + " の本文";
        data.cUpDate = date;
        return data;
    }

    @Test
    public void showsTheNewestFirstAndReadingOneLowersTheUnreadCount() throws Exception {
        DatabaseManager db = DatabaseManagerTest.selectSociety212().getDatabaseManager();
        ArrayList<InformationData> news = new ArrayList<InformationData>();
        news.add(item(1, "会場のご案内", "2026/12/01 09:00:00"));
        news.add(item(2, "プログラム変更", "2026/12/10 09:00:00"));
        db.setInformationData(news);

        SearchInformationActivity activity = Robolectric.buildActivity(SearchInformationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pdfList);
        assertEquals("プログラム変更", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        shadowOf(list).performItemClick(0);
        assertEquals("プログラム変更 の本文", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, db.selectInformationData(false).size());
    }
}
