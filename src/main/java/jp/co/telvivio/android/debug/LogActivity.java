package jp.co.telvivio.android.debug;

import android.app.Activity;
import android.os.Bundle;

/**
 * ライフサイクルをデバッグログに記録するアクティビティ.
 */
public class LogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.v(getClass().getSimpleName(), "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.v(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v(getClass().getSimpleName(), "onResume");
    }

    @Override
    protected void onPause() {
        DebugLog.v(getClass().getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        DebugLog.v(getClass().getSimpleName(), "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugLog.v(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }
}
