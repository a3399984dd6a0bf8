/*
 * Robolectric tests of PdfActivity for society 212, each screen opened through open with a title
 * and a file name. A file present in the PDF folder is handed to another app with a view intent,
 * and the screen finishes. When no app resolves that intent, an install dialog keeps the screen
 * open until Cancel. A missing file ends the screen with a toast.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    /**
     * Builds and sets up the screen; the outcome is read afterwards from started intents, toasts
     * and isFinishing.
     */
    private static PdfActivity open(String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class).putExtra("INTENT_TITLE", "会場マップ").putExtra("FILE_NAME", fileName);
        return Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
    }

    @Test
    public void handsADownloadedPdfToAViewerOrOffersToInstallOne() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        File dir = new File(FileManager.getPdfFilePath(212, app));
        dir.mkdirs();
        // An empty file is enough, since only its existence and the intent handed on are checked.
        new File(dir, "map_all.pdf").createNewFile();

        PdfActivity activity = open("map_all.pdf");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(activity.isFinishing());

        // no app takes a PDF: the install dialog shows over the screen
        shadowOf(app).checkActivities(true);
        activity = open("map_all.pdf");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.MASSAGE_NO_PDF), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Cancel: the screen ends with its dialog, back to the list
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's work runs on the main looper, so the looper is idled before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFileIsToldAndClosed() throws Exception {
        DatabaseManagerTest.selectSociety212();
        // map_9.pdf is never created in this test.
        PdfActivity activity = open("map_9.pdf");
        assertEquals(activity.getString(R.string.MESSAGE_NO_FILE), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
