package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    private static void enter(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_ADD_TITLE)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheSocietyPasswordOpensTopAndIsRemembered() throws Exception {
        DatabaseManagerTest.selectSociety212();
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();

        enter("");
        assertEquals(activity.getString(R.string.MSG_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter("jses2026");
        assertEquals(TopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SettingManager.getLanguageLogin(212, activity) && SettingManager.getLanguageLogin(213, activity));
    }
}
