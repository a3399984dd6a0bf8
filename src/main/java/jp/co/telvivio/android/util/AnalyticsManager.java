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
	 * The screen name recorded is whatever string the caller passes (e.g. "Top Menu View").
	 */
	static public void sendView(String screenName, Context context){
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
