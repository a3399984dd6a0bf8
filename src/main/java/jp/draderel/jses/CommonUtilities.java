package jp.draderel.jses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Push (GCM) constants, the broadcast that tells the screens of a push event, and the notifications' channel.
 */
public final class CommonUtilities {

    /** The app server that keeps this device's push token (TopActivity checks it before registering). */
    static final String SERVER_URL = "https://push.example/webUpdate/Society/PutToken";

    /** The action TopActivity registers its receiver for. */
    static final String DISPLAY_MESSAGE_ACTION = "jp.draderel.jses.DISPLAY_MESSAGE";

    /**
     * Key of the message text in the DISPLAY_MESSAGE_ACTION broadcast.
     */
    static final String EXTRA_MESSAGE = "message";

    private CommonUtilities() {}

    /** The channel of the app's notifications (push messages, the beacons' room prompt), made when first used. */
    static String notificationChannel(Context context) {
        // Channels exist only from Android 8.0. Creating an existing id again leaves it in place,
        // so calling this before every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("info", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Older versions ignore the id, so the same id is returned either way.
        return "info";
    }

    /**
     * Every receiver registered for the action gets it, including TopActivity's.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
