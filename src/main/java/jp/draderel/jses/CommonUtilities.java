package jp.draderel.jses;

import android.content.Context;
import android.content.Intent;

/**
 * Push (GCM) constants and the broadcast that tells the screens of a push event.
 */
public final class CommonUtilities {

    /** The app server that keeps this device's push token (TopActivity checks it before registering). */
    static final String SERVER_URL = "https://push.example/webUpdate/Society/PutToken";

    /** The action TopActivity registers its receiver for. */
    static final String DISPLAY_MESSAGE_ACTION = "jp.draderel.jses.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    private CommonUtilities() {}

    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
