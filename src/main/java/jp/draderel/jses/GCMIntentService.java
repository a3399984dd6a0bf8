package jp.draderel.jses;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender ID given to the base service must match R.string.SENDER_ID, used when
        // registering: the library registers again with it when a registration is retried.
        super("000000000000");
    }

    /**
     * Posts a notification that opens TopActivity. Every call uses notification ID 0, so a new
     * message replaces the previous one instead of stacking.
     */
    private static void generateNotification(Context context, String message) {
    	
        String title = context.getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, TopActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing TopActivity forward instead of stacking a
        // second copy on the back stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 means all these notifications share one PendingIntent; targets from
        // Android 12 on must say FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // 通知の作成
        NotificationManagerCompat.from(context);
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), CommonUtilities.notificationChannel(context))
        .setAutoCancel(true)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(message)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.ic_stat_notify)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
        .setContentIntent(intent).build();


        // タップされたら通知を消す
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        notificationManager.notify(0, notification);
    }

    /**
     * Method called on device registered
     * 
     * デバイスが Google GCM サービスに登録された際に呼ばれる。
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered");
        CommonUtilities.displayMessage(context, "onRegistered");
        // The server is told of the new ID so it can push to this device.
        ServerUtilities.register(context, registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, "onUnregistered");
        // The server is only told to drop the ID if it was recorded there; otherwise nothing
        // server-side needs undoing.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            // This callback results from the call to unregister made on
            // ServerUtilities when the registration to the server failed.
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // Assumes the push carries extras with a "message" key; without extras this throws, and a
        // missing key gives a notification with no text.
        String message = intent.getExtras().getString("message");
        CommonUtilities.displayMessage(context, message);
        generateNotification(context, message);
    }

    /**
     * Method called on Receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        CommonUtilities.displayMessage(context, "onDeletedMessages");
        generateNotification(context, context.getString(LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP ? R.string.PUSH_DELETED : R.string.PUSH_DELETED_EN, total));
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, "onError");
    }

    /**
     * Method called on recoverable error
     * */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, "onRecoverableError");
        // Defers to the base class to decide whether registration is retried.
        return super.onRecoverableError(context, errorId);
    }

}
