// Stand-in for the GCM client library (gcm.jar), which no registry serves: only the members this app calls.
// Registering makes a registration id here and hands it to the app's GCMIntentService through the
// REGISTRATION intent, as the library does with the id Google returns.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {}

    public static void checkDevice(Context context) {
        // Only the API level is checked here; the library also throws when the device lacks the
        // Google services framework package.
        if (Build.VERSION.SDK_INT < 8) throw new UnsupportedOperationException("Device must be at least API Level 8");
    }

    /** The app must declare its C2D_MESSAGE permission and a receiver for the GCM intents. */
    public static void checkManifest(Context context) {
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + pkg + ".permission.C2D_MESSAGE");
        }
        for (String action : new String[] {INTENT_REGISTRATION, INTENT_MESSAGE}) {
            if (pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg), 0).isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action);
            }
        }
    }

    public static void register(Context context, String... senderIds) {
        // The id is made here from the sender ids and a random UUID and broadcast at once, while
        // the library sends a request to the Google services framework and the id arrives later
        // from Google.
        String regId = String.join(",", senderIds) + ":" + UUID.randomUUID();
        context.sendBroadcast(new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        // Broadcasts the unregistered reply at once, while the library sends an unregistration
        // request and waits for Google's answer.
        context.sendBroadcast(new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
