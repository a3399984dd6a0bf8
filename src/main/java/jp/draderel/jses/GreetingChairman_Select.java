/*
 * Lets the user pick one of up to four presidents' greetings. Each button shows a title from the
 * first app setting row and opens GreetingChairman with its own index, 0 to 3. onCreate sets the
 * Japanese or English layout and title, marks ACTIVITY_END false in the shared preferences file,
 * and loads the settings from the matching database. onStart records the screen name and creates
 * the tab bar helper.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

public class GreetingChairman_Select extends Activity
{
    private TabBarHelper mTabBarHelper = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 言語設定取得
        int lng = LanguageManager.getLanguage(getBaseContext());
        ArrayList<AppSettingInfo> appSettingInfo = null;
        // Language 0 means Japanese and any other value English; the same value later chooses the
        // database, so the layout and the data always share a language.
        if( lng == 0 )
        {
			//JPN
            setContentView(R.layout.greetingchairman_select);
        }
        else
        {
			//English
            setContentView(R.layout.greetingchairman_select_en);
        }
        
        // アクティビティが終了していないことを設定
        SharedPreferences pref = getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("ACTIVITY_END", false);
        edit.commit();

        if( lng == 0 )
        {
			// DB 出力
        	appSettingInfo = ((SocietyApplication)getApplication()).getDatabaseManager().selectAppSettingInfoData();
	        
			//JPN
	        setTitle(getString(R.string.TITLE_GEETINGCHAIRMAN));
        }
        else
        {
			// DB 出力
        	appSettingInfo = ((SocietyApplication)getApplication()).getDatabaseManagerEn().selectAppSettingInfoData();

			//English
	        setTitle(getString(R.string.TITLE_GEETINGCHAIRMAN_EN));
        }

        // ----- 1 ------
        Button gcs1Btn = (Button)findViewById(R.id.button_President_Select_1);
        // Buttons 1 and 2 are always shown and read titles 0 and 1 directly, so the title list
        // needs at least two entries or get throws; formatting with %s turns a null title into the
        // text null.
        String cnvName = String.format("%s", appSettingInfo.get(0).mPresidentBtnTitles.get(0));
        gcs1Btn.setText(cnvName);
        gcs1Btn.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// 挨拶画面へ遷移
		        Intent intent = new Intent(GreetingChairman_Select.this, GreetingChairman.class);
		        // This index must match the title shown on the button, because GreetingChairman
		        // uses it to pick the name, profile, text and picture.
		        intent.putExtra(GreetingChairman.KEY_GREETING_INDEX, 0);
		        startActivityForResult(intent, 0);
			}
        });
        
        // ----- 2 ------
        Button gcs2Btn = (Button)findViewById(R.id.button_President_Select_2);
        String cnvName2 = String.format("%s", appSettingInfo.get(0).mPresidentBtnTitles.get(1));
        gcs2Btn.setText(cnvName2);
        gcs2Btn.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// 挨拶画面へ遷移
		        Intent intent = new Intent(GreetingChairman_Select.this, GreetingChairman.class);
		        intent.putExtra(GreetingChairman.KEY_GREETING_INDEX, 1);
		        startActivityForResult(intent, 0);
			}
        });

        // ----- 3 ------
        Button gcs3Btn = (Button)findViewById(R.id.button_President_Select_3);

		// Buttons 3 and 4 appear only when the title list has at least 3 or 4 entries; with
		// exactly 3 titles, button 4 is hidden. A button set to GONE keeps its listener but cannot
		// be tapped.
		if (appSettingInfo.get(0).mPresidentBtnTitles.size() < 3) {
            gcs3Btn.setVisibility(View.GONE);

		} else {
            String cnvName3 = String.format("%s", appSettingInfo.get(0).mPresidentBtnTitles.get(2));
            gcs3Btn.setText(cnvName3);
		}
        gcs3Btn.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// 挨拶画面へ遷移
		        Intent intent = new Intent(GreetingChairman_Select.this, GreetingChairman.class);
		        intent.putExtra(GreetingChairman.KEY_GREETING_INDEX, 2);
		        startActivityForResult(intent, 0);
			}
        });

        // ----- 4 ------
        Button gcs4Btn = (Button)findViewById(R.id.button_President_Select_4);

        if (appSettingInfo.get(0).mPresidentBtnTitles.size() < 4) {
            gcs4Btn.setVisibility(View.GONE);

		} else {
            String cnvName4 = String.format("%s",appSettingInfo.get(0).mPresidentBtnTitles.get(3));
            gcs4Btn.setText(cnvName4);
		}
        gcs4Btn.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// 挨拶画面へ遷移
		        Intent intent = new Intent(GreetingChairman_Select.this, GreetingChairman.class);
		        intent.putExtra(GreetingChairman.KEY_GREETING_INDEX, 3);
		        startActivityForResult(intent, 0);
			}
        });

    }
	
	@Override
    public void onStart() {
        super.onStart();
        
        // アクティビティ名の保持
        TopActivity.mActivetiyName = "GreetingSelectAct";

		// 生成
		mTabBarHelper = new TabBarHelper(this);
    }
}
