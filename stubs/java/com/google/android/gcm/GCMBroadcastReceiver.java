// Stand-in for the GCM client library's receiver: hands each GCM intent to <package>.GCMIntentService, as the library does.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Unlike the library's receiver, this holds no wake lock while the service runs.
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
