/*
 * Shows the luncheon seminar page in an embedded web view, with a Japanese or English layout
 * chosen from the stored language (0 picks Japanese). onCreate fetches the WebView from the layout
 * and configures and loads it through webCreat. It then wires the update button to webUpdate and
 * clears the ACTIVITY_END flag in PREFERENCES_FILE.
 */
package jp.draderel.jses;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;

/** ランチョンセミナー画面 */
public class LuncheonActivity extends DOLActivity{

	/** Webビュー */
	WebViewLayout wvLayout = null;

	/** Webビュー */
	WebView mWebView = null;

	/** WebView更新 */
	Button mBtnWebViewUpdate = null;

	/** ネットワークエラーメッセージ表示域 */
	RelativeLayout mErrorTextArea = null;

	/** 言語判断用FLG */
	int mLangFlg = 0;

	/** タブバーヘルパー */
    private TabBarHelper mTabBarHelper = null;

    /**
     * onCreate.
     *
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		//言語判断
		mLangFlg = LanguageManager.getLanguage(getApplicationContext());

		//Layout
		if( mLangFlg == 0 )
			setContentView(R.layout.luncheon);
		else
			setContentView(R.layout.luncheon_en);

		//WebViewLayout
		wvLayout = (WebViewLayout)findViewById(R.id.WV_Luncheon);
		// mWebView must be set before webCreat, which uses it right away.
		mWebView = wvLayout.getWebView();
		webCreat();
		wvLayout.hideProgress((RelativeLayout)findViewById(R.id.RL_Network_Err));

		//Webview更新ボタン
		mBtnWebViewUpdate = (Button)findViewById(R.id.btn_web_update);
		mBtnWebViewUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webUpdate();
			}
		});


		//フラグ
		SharedPreferences.Editor edit = this.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit();
		edit.putBoolean("ACTIVITY_END", false);
		edit.commit();


		/*
		 * 所属学会のタブバーが複数存在する場合
		 * どのスプラッシュ画面から呼び出された
		 * 等に従ってタブバー要素を設定する
		 */

		mTabBarHelper = new TabBarHelper(this);

    }

    /**
     * WebViewの初期設定.
     *
     */
	public void webCreat(){

		//Webviewの長押しを無効
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
             // Returning true consumes the long press, so the web view's default long-press
             // handling does not run.
             public boolean onLongClick(View v) {
                  return true;
             }
        });

		WebSettings webSettings = mWebView.getSettings();
		if(webSettings != null){
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
		}
		// Clearing the cache before loadUrl makes each launch fetch the page afresh rather than a
		// stored copy.
		mWebView.clearCache(true);
		mWebView.loadUrl(getString (R.string.URL_LUNCHEON));

	}

	/**
	 * Web-View, コンテンツ再読込み.
	 */
    public void webUpdate(){

    		// reload() fetches the page currently shown, which may differ from URL_LUNCHEON if the
    		// user followed links.
    		mWebView.reload();

    }

}
