package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    @Test
    public void okOpensTheSessionsOfTheBeaconsRoom() {
        // the extras IBeaconService sends: the room number, and its two names
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentActivity.class).putExtra("INTENT_SEARCH_TYPE", 7)
                .putExtra("INTENT_SEARCH_ROOMID", 2).putExtra("INTENT_SEARCH_ROOMNO", "第2会場").putExtra("INTENT_SEARCH_ROOMNAME", "会議室A");
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[第2会場 会議室A] で行われているセッションを表示しますか？", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(7, list.getIntExtra("INTENT_SEARCH_TYPE", 0));
        assertEquals("2", list.getStringExtra("INTENT_SEARCH_ROOMNO"));
    }
}
