package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import jp.co.telvivio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the registration id reaches the push server through GCMIntentService, and a push becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Runs the service the GCM receiver started, as the system would. */
    private void deliver(Intent broadcastOrNull) {
        if (broadcastOrNull != null) app.sendBroadcast(broadcastOrNull);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    @Test
    public void theRegistrationIdIsKeptPerDeviceAndAPushIsShown() {
        GCMRegistrar.register(app, app.getString(R.string.SENDER_ID));
        deliver(null);
        String device = String.valueOf(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
        assertEquals(GCMRegistrar.getRegistrationId(app), StubServer.sPushTokens.get(device));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "ビデオセッションは第2会場で行います。"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ビデオセッションは第2会場で行います。", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }
}
