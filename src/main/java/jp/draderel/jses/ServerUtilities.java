/*
 * Reports this device's GCM registration id to the app server and records the outcome with
 * GCMRegistrar. register and unregister each make a single form POST through post. register marks
 * the device as registered on the server when the POST succeeds and unregisters from GCM when it
 * fails; unregister clears the mark only on success. Status texts go out through
 * CommonUtilities.displayMessage.
 */
package jp.draderel.jses;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Tells the app server (CommonUtilities.SERVER_URL) this device's push registration id, or that it is gone.
 * Called from GCMIntentService on its worker thread.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    /**
     * Only static methods are offered, so no instance can be made.
     */
    private ServerUtilities() {}

    /** Registers the id on the server; when that fails the device is unregistered from GCM again. */
    static void register(Context context, String regId) {
        if (post(context, regId, false)) {
            // The device is marked as registered on the server only after a 200 reply.
            GCMRegistrar.setRegisteredOnServer(context, true);
            CommonUtilities.displayMessage(context, "registered on the server");
        } else {
            CommonUtilities.displayMessage(context, "could not register on the server");
            // On failure the GCM registration is also dropped, so the device is not left
            // registered with GCM while the server does not know it.
            GCMRegistrar.unregister(context);
        }
    }

    static void unregister(Context context, String regId) {
        // If the POST fails, nothing changes and the device stays marked as registered on the
        // server.
        if (post(context, regId, true)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
            CommonUtilities.displayMessage(context, "unregistered from the server");
        }
    }

    /** POSTs DeviceID, Token (and Unregister=1) as a form; true on HTTP 200. */
    private static boolean post(Context context, String regId, boolean unregister) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        HttpURLConnection conn = null;
        try {
            // String.valueOf turns a null id into the text "null" instead of letting encode throw.
            // Unregistering sends a body such as DeviceID=...&Token=...&Unregister=1.
            String body = "DeviceID=" + URLEncoder.encode(String.valueOf(deviceId), "UTF-8")
                    + "&Token=" + URLEncoder.encode(regId, "UTF-8") + (unregister ? "&Unregister=1" : "");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Only a 3000 ms connect timeout is set; no read timeout is given.
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The length is the UTF-8 byte count, not the character count, since one character can
            // take several bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Any status other than 200, including other 2xx codes, counts as failure.
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            // The encoding and URL exceptions are IOExceptions too, so every failure here ends as
            // false.
            Log.e(TAG, "push server: " + e);
            return false;
        } finally {
            // Every path after openConnection releases the connection here.
            if (conn != null) conn.disconnect();
        }
    }
}
