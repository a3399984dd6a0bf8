/*
 * Robolectric tests of IBeaconService: they build a fake LE scan, feed it adverts of room 1's
 * beacon, and check what the user is shown. With the launcher or no task reported on top, the
 * service posts a notification that opens the room's sessions. With the app's own screen on top,
 * it starts TransparentActivity instead, whose dialog leads to the same sessions page. Each test
 * sets the reported top task before calling scanRoom1, because the asserted outcome depends on it.
 * setUp selects society 212's databases, and tearDown removes them and destroys any service still
 * held.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.stub.Looping;

/** iBeacons: the top menu starts the scan; room 1's beacon (sample data: range 3) in range brings its sessions forward. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private SocietyApplication app;
    /**
     * Held so tearDown can destroy the service. A test that destroys it itself sets this to null,
     * so it is not destroyed twice.
     */
    private ServiceController<IBeaconService> service;

    /** The top menu of a build with beacon_flag set (bools.xml ships it false). */
    public static class BeaconTop extends TopActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built on the first call and reused, so every later call returns the same wrapped
            // instance.
            if (resources == null) {
                Resources r = super.getResources();
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Forces only beacon_flag to true. Any other id falls through to the real
                        // value, and because of the `||` a boolean that is already true stays
                        // true.
                        return id == R.bool.beacon_flag || super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = DatabaseManagerTest.selectSociety212();
    }

    @After
    public void tearDown() {
        // Stops a service left running, so its scan and notification cannot carry into the next
        // test.
        if (service != null) service.destroy();
        DatabaseManagerTest.removeDatabases();
    }

    /** The screen the system reports on top of the running task. */
    private void inFront(String pkg, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, className);
        // Replaces the whole task list with this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Starts the service, waits for its LE scan and hands it four adverts of room 1's beacon about a metre away. */
    private void scanRoom1(Intent start) throws Exception {
        // The service is created and given one start command with flags 0 and start id 1.
        service = Robolectric.buildService(IBeaconService.class, start).create().startCommand(0, 1);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The scan callback is registered later rather than during startCommand. Waiting here
        // means getSingleLeScanCallback below finds it.
        Looping.until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        // The buffer is 62 bytes; every byte after the copied head stays zero.
        byte[] advert = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                (byte) 0xb9, 0x40, 0x7f, 0x30, (byte) 0xf5, (byte) 0xf8, 0x46, 0x6e,
                (byte) 0xaf, (byte) 0xf9, 0x25, 0x55, 0x6b, 0x57, (byte) 0xfe, 0x6d, 0x00, 0x01, 0x00, 0x01, (byte) 0xc8};
        System.arraycopy(head, 0, advert, 0, head.length);
        for (int i = 0; i < 4; i++) {
            // The same advert is passed four times, with a null device and an RSSI of -56.
            callback.onLeScan(null, -56, advert);
        }
    }

    @Test
    public void topStartsTheScanAndTheRoomsNotificationOpensItsSessions() throws Exception {
        // The LE feature is declared before the top menu is built; the next lines expect that menu
        // to start the service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Robolectric.buildActivity(BeaconTop.class).setup();
        // The intent the top menu used is reused to build the service, so the service starts
        // exactly as the menu asked.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(IBeaconService.class.getName(), start.getComponent().getClassName());

        // The launcher on top is the case that leads to a notification.
        inFront("com.android.launcher3", "com.android.launcher3.Launcher");
        scanRoom1(start);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("[第1会場 国際会議場 メインホール]"));
        // The content PendingIntent must be immutable.
        assertTrue(notification.contentIntent.isImmutable());
        Intent sessions = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SearchSubListExpandAnimeActivity.class.getName(), sessions.getComponent().getClassName());
        // The room number travels as the string "1", not as an int.
        assertEquals("1", sessions.getStringExtra("INTENT_SEARCH_ROOMNO"));

        // Destroying the service must cancel its notification, and the manager then reports none.
        // The field is cleared so tearDown skips it.
        service.destroy();
        service = null;
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void withNoTaskListedTheRoomIsNotified() throws Exception {
        // An empty task list means no top activity is known, and the room is still notified.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        scanRoom1(new Intent(app, IBeaconService.class));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void withAScreenInFrontTheQuestionOpensTheRoomsSessions() throws Exception {
        // The app's own TopActivity on top means no notification; a TransparentActivity is started
        // instead.
        inFront(app.getPackageName(), TopActivity.class.getName());
        scanRoom1(new Intent(app, IBeaconService.class));
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), question.getComponent().getClassName());

        TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class, question).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is posted, so the main looper is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The sessions page is started from the transparent activity, not from the application.
        Intent sessions = shadowOf(transparent).getNextStartedActivity();
        SearchSubListExpandAnimeActivity room = Robolectric.buildActivity(SearchSubListExpandAnimeActivity.class, sessions).setup().get();
        assertEquals("第1会場 国際会議場 メインホール", ((TextView) room.findViewById(R.id.title_text)).getText().toString());
    }
}
