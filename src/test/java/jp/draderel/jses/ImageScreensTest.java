/*
 * Robolectric tests of two image screens of society 212, fed PNG files that writeImage puts in the
 * society's download folder. The sponsor test taps row 0 of the list to reach the hospitality
 * image and row 1 to reach a luncheon session list, building each activity from the intent the
 * list recorded. The poster test opens PosterActivity for room 1 and reads pixels of the shown
 * bitmap. Native graphics mode gives bitmaps real pixels, which the width and colour checks need.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;

/** The sponsors' list (the hospitality image, a luncheon session) and the room map (files of society 212). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest {

    @Before
    public void setUp() throws Exception {
        DatabaseManagerTest.selectSociety212();
    }

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    /**
     * Writes an all-white PNG of the given size under the name the screen looks for, so the file's
     * size and colours are known to the test.
     */
    private static void writeImage(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and every pixel stays 0xFFFFFFFF.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(Paths.get(FileManager.getSocietyDownloadDirName(RuntimeEnvironment.getApplication()) + name), png.toByteArray());
    }

    /**
     * Casts the image view's drawable to BitmapDrawable; a screen that set any other kind of
     * drawable fails the test with a ClassCastException.
     */
    private static Bitmap shown(android.app.Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void theSponsorListOpensTheHospitalityImageOrALuncheonSession() throws Exception {
        writeImage("212_hospitality.png", 40, 30);
        SponsorListActivity sponsors = Robolectric.buildActivity(SponsorListActivity.class).setup().get();
        ListView list = (ListView) sponsors.findViewById(R.id.pdfList);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        AudienceActivity activity = Robolectric.buildActivity(AudienceActivity.class, shadowOf(sponsors).getNextStartedActivity()).setup().get();
        assertEquals("ホスピタリティーブースのご案内", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        // The written file was 40 pixels wide, so a width of 40 shows the screen displays that
        // file at its own size.
        assertEquals(40, shown(activity).getWidth());

        shadowOf(list).performItemClick(1);
        SearchSubListExpandAnimeActivity seminar = Robolectric.buildActivity(SearchSubListExpandAnimeActivity.class,
                shadowOf(sponsors).getNextStartedActivity()).setup().get();
        assertEquals("ランチョンセミナー3のご案内", ((TextView) seminar.findViewById(R.id.title_text)).getText().toString());
        ListView sessions = (ListView) seminar.findViewById(R.id.search_listView);
        // Adding the header count skips the list's header rows, so the first data row is read.
        AbstractBasicData session = (AbstractBasicData) sessions.getAdapter().getItem(sessions.getHeaderViewsCount());
        assertEquals(175, session.mSessionNo);
        assertEquals("ランチョンセミナー3", session.mSessionName);    // the session the row names
    }

    @Test
    public void posterMarksTheRoomOnTheVenueMap() throws Exception {
        writeImage("212_floor_1.png", 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class).putExtra("ROOM_NO", "1").putExtra("INTENT_SESSION_NO", 101);
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.title_bar)).getText().toString().startsWith("第1会場"));
        // At (120, 80) the pixel has the marker colour, while (10, 10) keeps the written white, so
        // the mark is drawn at one place and does not fill the map.
        assertEquals(0xFFE74C3C, shown(activity).getPixel(120, 80));
        assertEquals(0xFFFFFFFF, shown(activity).getPixel(10, 10));
    }
}
