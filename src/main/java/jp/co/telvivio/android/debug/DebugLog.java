/*
 * Verbose logging controlled by DebugFlg; the one-argument form uses the fixed tag "jses", and
 * nothing is written while debug mode is off.
 */
package jp.co.telvivio.android.debug;

import android.util.Log;

/**
 * デバッグログ (デバッグモードのときだけ出力)
 */
public class DebugLog {
	private static final String TAG = "jses";

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (DebugFlg.isDebugMode()) {
			Log.v(tag, msg);
		}
	}
}
