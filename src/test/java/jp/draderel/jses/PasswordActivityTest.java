/*
 * Robolectric tests of the password screen with empty input. The password comes with base database
 * 367, so the test builds that database from the schema and stub SQL and deletes society 212's own
 * database. enter fills in the dialog the screen shows, presses OK and runs the main looper, after
 * which the toast and started-activity checks read the outcome.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.stub.StubDatabases;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    /**
     * Package-private and static, so other tests in the package can type into the same dialog.
     */
    static void enter(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_ADD_TITLE)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted, such as the toast, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyEntryOrAnEmptyStoredPasswordLetsNobodyIn() throws Exception {    // the right one: StartFlowTest
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        // the password comes with the base data (the society list), before the society's own data
        File base = new File(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_367.");
        StubDatabases.build(base, new File("src/main/sql/conference.sql"), new File("stubs/data/conference_367.sql"));
        // Removing 212's database leaves only the base data, as before the society's own download.
        new File(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.").delete();
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();

        enter("");
        assertEquals(activity.getString(R.string.MSG_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an empty stored password lets nothing through
        StubDatabases.build(base, new File("src/main/sql/conference.sql"));
        // The base database was just rebuilt from the schema alone; a single tblCommonList row
        // with an empty value is added to act as the stored password.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(base.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO tblCommonList VALUES (130, 1, '', 'text', '', '')");
        db.close();
        // A new screen is built so that it reads the changed database.
        activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        enter("");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
