/*
 * Robolectric tests of push registration and delivery for society 212, with a local server started
 * before each test and stopped after it. runGcmService does the system's part: it idles the main
 * looper so the receiver runs, takes the service intent the receiver started and runs
 * GCMIntentService on the test thread. The first test registers from TopActivity and then sends a
 * message broadcast. The second feeds a failed registration straight to the service.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.stub.StubServer;

/** Push through the GCM stand-in: the top menu registers, the id reaches the server, a message's notification opens Top. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DatabaseManagerTest.selectSociety212();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    /** Runs the GCM intent that GCMBroadcastReceiver handed on, as the system would start the service. */
    private void runGcmService() {
        // The broadcast receiver runs on the main looper, so the looper must be idled before the
        // started service can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so its effects are visible when it
        // returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void topRegistersAndAMessageNotificationOpensTop() {
        Robolectric.buildActivity(TopActivity.class).setup();
        runGcmService();
        // The registration id must be among the tokens the server received.
        assertTrue(StubServer.sPushTokens.containsValue(GCMRegistrar.getRegistrationId(app)));

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "プログラムが更新されました"));
        runGcmService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("プログラムが更新されました", shadowOf(notification).getContentText());
        // From Android 8 a notification posted to a channel that doesn't exist is not shown.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Apps targeting Android 12 must declare each pending intent's mutability; this one must
        // be immutable.
        assertTrue(notification.contentIntent.isImmutable());
        assertEquals(TopActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRetriedRegistrationUsesTheAppsSenderId() {
        Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("error", "SERVICE_NOT_AVAILABLE")).create().handleIntent();
        // The failed registration is expected to start the service again for the retry.
        runGcmService();
        // The id is expected to begin with the app's SENDER_ID and a colon, showing that the retry
        // used that sender id.
        assertTrue(GCMRegistrar.getRegistrationId(app).startsWith(app.getString(R.string.SENDER_ID) + ":"));
    }
}
