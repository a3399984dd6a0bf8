package jp.co.telvivio.android.debug;

import android.app.Activity;

/**
 * デバッグ用のアクティビティの基底 (SplashActivity が継承する).
 */
public class LogActivity extends Activity {
}
