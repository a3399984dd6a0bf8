/*
 * A single constant switch read by DebugLog; while it is false, no debug log is written.
 */
package jp.co.telvivio.android.debug;

/**
 * デバッグモードの切り替え
 */
public class DebugFlg {
	private static final boolean DEBUG = false;

	public static boolean isDebugMode() {
		return DEBUG;
	}
}
