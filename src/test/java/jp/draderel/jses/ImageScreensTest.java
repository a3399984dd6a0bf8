package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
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

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;

/** AudienceActivity and PosterActivity show downloaded images (files of society 212). */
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

    private static void writeImage(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(Paths.get(FileManager.getSocietyDownloadDirName(RuntimeEnvironment.getApplication()) + name), png.toByteArray());
    }

    private static Bitmap shown(android.app.Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void audienceShowsTheDownloadedImage() throws Exception {
        writeImage("212_hospitality.png", 40, 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudienceActivity.class)
                .putExtra("FILE_NAME", "hospitality.png").putExtra("INTENT_TITLE", "ホスピタリティーブースのご案内");
        AudienceActivity activity = Robolectric.buildActivity(AudienceActivity.class, intent).setup().get();
        assertEquals("ホスピタリティーブースのご案内", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        assertEquals(40, shown(activity).getWidth());
    }

    @Test
    public void posterMarksTheRoomOnTheVenueMap() throws Exception {
        writeImage("212_floor_1.png", 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class).putExtra("ROOM_NO", "1").putExtra("INTENT_SESSION_NO", 101);
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.title_bar)).getText().toString().startsWith("第1会場"));
        assertEquals(0xFFE74C3C, shown(activity).getPixel(120, 80));
        assertEquals(0xFFFFFFFF, shown(activity).getPixel(10, 10));
    }
}
