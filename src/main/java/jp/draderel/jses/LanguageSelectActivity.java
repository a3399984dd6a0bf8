/*
 * Lets the user pick Japanese or English on first use and then moves on. onCreate skips straight
 * to TopActivity when the language step is already recorded for the selected society. Otherwise
 * each button stores its language code ("0" Japanese, "1" English) and calls intentTopActivity.
 * That method marks the choice and opens the password screen or the top screen, depending on the
 * pass_flag resource.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/**
 * @ClassName: LanguageSelectActivity.java
 * @Description:言語設定画面<br><br>
 *
 */
public class LanguageSelectActivity extends Activity
{
	private static final int REQUEST_ENABLE_BT = 1234;

	/**
	 * onCreateの初期処理
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_select);

		//言語選択済みの場合TOPへ遷移
        if ( SettingManager.getLanguageLogin( SettingManager.getSelectSocietyNo(this), this) ) {
        	Intent intent = new Intent(LanguageSelectActivity.this, TopActivity.class);
        	startActivityForResult(intent, SocietySelectActivity.REQUEST_CODE_SOCIETY_TOP);
        	// finish() does not stop onCreate, so the buttons below are still wired while the
        	// screen closes.
        	finish();
        }

		//言語ボタン（日本語）
		Button button_jp = (Button) findViewById(R.id.button_Language_Select_jp);

		button_jp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanguageManager.setLanguageString(getBaseContext(), "0");
				intentTopActivity();
			}
		});
		
		//言語ボタン（英語）
		Button button_us = (Button) findViewById(R.id.button_Language_Select_us);

		button_us.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanguageManager.setLanguageString(getBaseContext(), "1");
				intentTopActivity();
			}
		});
	}

	/**
	 * 言語選択後、パスワード画面またはTOP画面へ遷移する
	 */
	private void intentTopActivity(){

		// 言語　プリファレンスに更新
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("Lang_Flg", Boolean.TRUE).commit();

		// With pass_flag set, the language login is left for PasswordActivity; otherwise it is
		// recorded here for the first two selected societies, so the list must hold at least two
		// numbers or get(1) throws.
		if (getResources().getBoolean(R.bool.pass_flag) ) {
			Intent intent = new Intent(LanguageSelectActivity.this, PasswordActivity.class);
			startActivityForResult(intent,0);
			finish();
		} else {

			ArrayList<Integer> society_list = SettingManager.getSelectSocietyNoList( this );
			SettingManager.setLanguageLogin( society_list.get(0), true,  this );
			SettingManager.setLanguageLogin( society_list.get(1), true,  this );

			Intent intent = new Intent(LanguageSelectActivity.this, TopActivity.class);
			startActivityForResult(intent, SocietySelectActivity.REQUEST_CODE_SOCIETY_TOP);
			finish();
		}
	}
}
