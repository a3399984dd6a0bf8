package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;

@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {

    @Before
    public void setUp() throws Exception {
        DatabaseManagerTest.selectSociety212();
    }

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void aWebRowOpensItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("TITLE", "ウェブサイト").putExtra("LISTTYPE", 26);
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
        assertEquals("ウェブサイト", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.pdfList);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("ライブ配信", web.getStringExtra("TITLE"));
        assertEquals("https://www.conference-host.example/jses2026/live.html", web.getStringExtra("URL"));
    }

    @Test
    public void theMapListOpensAFloorPdf() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(activity.getString(R.string.TITLE_MAP), ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.pdfList);
        shadowOf(list).performItemClick(1);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("map_1.pdf", pdf.getStringExtra("FILE_NAME"));
    }
}
