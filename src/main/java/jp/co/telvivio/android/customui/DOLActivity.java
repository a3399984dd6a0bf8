package jp.co.telvivio.android.customui;

import android.app.Activity;

/**
 * 画面の基底アクティビティ.
 * 各画面はこのクラスを継承し、Activity の各ライフサイクルを上書きする.
 */
public class DOLActivity extends Activity {
}
