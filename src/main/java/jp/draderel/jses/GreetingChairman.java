/*
 * Shows the one greeting chosen by the KEY_GREETING_INDEX extra: a title, a profile text, the
 * greeting body rendered in a WebView from an HTML asset template, and a picture loaded from a
 * local file when one exists. onCreate reads the language, loads the app setting rows from the
 * Japanese or English database, and uses element 0 of that result. The index then picks the
 * matching entry from that element's name, profile and greeting lists. onStart records the screen
 * name on TopActivity and sends an analytics view.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;
import jp.co.telvivio.endoscopic.society.js.JSAppBridge;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.GreetingHTML;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

public class GreetingChairman extends Activity {

    private TabBarHelper mTabBarHelper = null;

    private int mLanguage = 0;

    private int mGreetingIndex = 0;

    public static final String KEY_GREETING_INDEX = "KEY_GREETING_INDEX";

    public static String mActivetiyName = "GreetingAct";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクティビティが終了していないことを設定
        SharedPreferences pref = getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("ACTIVITY_END", false);
        edit.commit();

        Intent intent = getIntent();
        // A missing extra gives 0, the first greeting; the index must lie within the lists read
        // below or get throws.
        mGreetingIndex = intent.getIntExtra(KEY_GREETING_INDEX, 0);
        // 言語設定取得
        mLanguage = LanguageManager.getLanguage(getBaseContext());
        ArrayList<AppSettingInfo> appSettingInfo = null;
        if( mLanguage == LanguageManager.LANGUAGE_JP)
        {
		    // 第１席
			setContentView(R.layout.greetingchairman_1);
			setTitle(getString(R.string.GREETING_1ST_TITLEBAR));
			
			// DB 出力
			appSettingInfo = ((SocietyApplication)getApplication()).getDatabaseManager().selectAppSettingInfoData();
        }
        else
        {
		    //English
			setContentView(R.layout.greetingchairman_en);
			setTitle(getString(R.string.GREETING_1ST_TITLEBAR_EN));
			
			// DB 出力
			appSettingInfo = ((SocietyApplication)getApplication()).getDatabaseManagerEn().selectAppSettingInfoData();
        }

		// Names, profiles and greeting texts are all read with the same mGreetingIndex, so the
		// three lists must line up entry by entry.
		String cnvName = appSettingInfo.get(0).mPresidentCnvNames.get(mGreetingIndex);

		 //挨拶文タイトル
        TextView aTitle = (TextView)findViewById(R.id.textView_greetingtitle);
        aTitle.setText(cnvName);

        // 会長（理事長）の所属/Profileを設定
        TextView affiliationTV = (TextView)findViewById(R.id.TextViewAffiliation_1);
		affiliationTV.setText(appSettingInfo.get(0).mPresidentProfiles.get(mGreetingIndex));

        WebView  massageWV = (WebView)findViewById(R.id.TextViewMassage_1);
		 //挨拶文
		String ca = appSettingInfo.get(0).mGreetingTexts.get(mGreetingIndex);

		GreetingHTML greetingHtml = new GreetingHTML(this, appSettingInfo.get(0));
		String hs = "";
		// If the template cannot be read, hs stays empty and the replacements below leave an empty
		// page.
		try {
			hs = greetingHtml.getAssetsHTMLString("webview/greeting.html", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Newlines in the greeting become <br/> so line breaks survive in HTML; "$" and "\" stay as they are.
        hs = hs.replace("<GREETING_TEXT>", ca.replaceAll("\\n", "<br/>"));
        // replaceAll takes a regex here, but ##fontsize## holds no special characters, so every
        // occurrence simply becomes 14.
        hs = hs.replaceAll("##fontsize##", "14");
        massageWV.clearCache(true);
        // JavaScript is enabled and JSAppBridge is registered under JS_OBJECT_NAME before loading,
        // so the template's scripts can call it. The asset base URL makes the template's relative
        // links resolve under android_asset/webview.
        massageWV.getSettings().setJavaScriptEnabled(true);
        massageWV.addJavascriptInterface(new JSAppBridge(getApplicationContext()), JSAppBridge.JS_OBJECT_NAME);
		massageWV.loadDataWithBaseURL("file:///android_asset/webview/", hs, "text/html", "utf-8", null);

        // 会長（理事長）の画像を表示
		int dpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;

		// 画像ファイル
		String fileName = null;
		// With more than one president the picture name is numbered from 1: index 0 gives
		// greeting_picture1___2x.png and index 2 gives greeting_picture3___2x.png. A single
		// president uses the unnumbered name.
		if (appSettingInfo.get(0).mPresidentCnvNames.size() > 1) {
            fileName = String.format("greeting_picture%d___2x.png", this.mGreetingIndex + 1);

		} else {
            fileName = "greeting_picture___2x.png";

		}
		// Below high density (240 dpi) the ___2x marker is removed, so index 0 becomes
		// greeting_picture1.png.
		if( dpi < DisplayMetrics.DENSITY_HIGH )
		{
			fileName = fileName.replace("___2x", "");
		}
                
		ImageView presidentIV = (ImageView)findViewById(R.id.ImageViewPresident_1);
		// The picture is read through FileManager; when the file is absent or cannot be opened,
		// the ImageView is hidden so no empty frame is left.
		File f = FileManager.getFile(fileName, this);
		if (f.exists()){
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(f);
		        Bitmap img = BitmapFactory.decodeStream(fin);
		        fin.close();
		        presidentIV.setImageBitmap(img);
			} catch (FileNotFoundException e) {
		        // 表示しない
		        presidentIV.setVisibility(View.GONE);
				 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		} else {
        	// ローカルにない場合も非表示にする
	        presidentIV.setVisibility(View.GONE);
		}
    }

	@Override
    public void onStart() {
        super.onStart();
        
        // アクティビティ名の保持
        TopActivity.mActivetiyName = "GreetingAct";

		// 生成
		mTabBarHelper = new TabBarHelper(this);
		// onStart runs each time the screen comes back, so the screen name, tab bar and analytics
		// view are renewed then, not only on creation.
		AnalyticsManager.sendView("Greeting Chairman View", GreetingChairman.this);
    }

}
