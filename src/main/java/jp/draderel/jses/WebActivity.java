/*
 * In-app browser screen. It picks the Japanese or English layout by language code, shows the TITLE
 * extra in the title bar, and loads the URL extra into the WebView held by WebViewLayout.
 * JavaScript and file access are enabled, and the update button reloads the current page.
 */
package jp.draderel.jses;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;

/** アプリ内ブラウザ: TITLE の題で URL のページを示す */
public class WebActivity extends DOLActivity {
	private WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LanguageManager.getLanguage(getApplicationContext()) == 0 ? R.layout.web : R.layout.web_en);
		((TextView) findViewById(R.id.title_bar)).setText(getIntent().getStringExtra("TITLE"));

		WebViewLayout wvLayout = (WebViewLayout) findViewById(R.id.WV_Web);
		mWebView = wvLayout.getWebView();
		// Returning true consumes long presses, so the WebView shows no default selection or
		// context menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		mWebView.loadUrl(getIntent().getStringExtra("URL"));
		wvLayout.hideProgress((RelativeLayout) findViewById(R.id.RL_Network_Err));

		findViewById(R.id.btn_web_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		// commit writes the ACTIVITY_END flag synchronously, before this screen is shown.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
	}
}
