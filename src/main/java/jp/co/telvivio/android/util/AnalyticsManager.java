package jp.co.telvivio.android.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.draderel.jses.R;

/**
 * Sends one screen-view hit per call, creating a fresh tracker each time from the tracking id in
 * string resources.
 */
public class AnalyticsManager {
	/**
	 * The screen name recorded is whatever string the caller passes as methodName.
	 */
	static public void sendView(String methodName, Context context){
		String trackingId = context.getString(R.string.ga_trackingId);
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		tracker.setScreenName(methodName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
