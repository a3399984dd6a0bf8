/*
 * Shows a host greeting in a WebView. HostGreetingHTML parses the template at
 * webview/host_greeting.htm, and the greeting text from the intent is inserted into it. Escaped
 * break tags are then turned back into real ones, and layouts where web_tablet is true switch the
 * stylesheet paths. The data given to the parser comes from the application's popData only when
 * INTENT_GLOBAL_DATA is true.
 */
package jp.draderel.jses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Objects;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.logic.HostGreetingHTML;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;

public class HostGreetingActivity extends DOLActivity {

	public static final String HOSTGREETINGTITLE = "HOST GREETINGTITLE";
	public static final String HOSTGREETING = "HOST GREETING";
	public static final String INTENT_GLOBAL_DATA = "INTENT_GLOBAL_DATA";

	private AbstractBasicData mData = null;
	
	private TabBarHelper mTabBarHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (LanguageManager.getLanguage(getBaseContext()) == 0) {
			setContentView(R.layout.host_greeting);
		} else {
			setContentView(R.layout.host_greeting_en);
		}
		
		Intent intent = getIntent();
		// Shared data is taken only when this flag is true; otherwise mData stays null when it is
		// handed to HostGreetingHTML.
		if (intent.getBooleanExtra(INTENT_GLOBAL_DATA, false)) {
			// 共通データの取得
			mData = (AbstractBasicData)((SocietyApplication)getApplication()).popData();
		}

		String strTitle = intent.getStringExtra(HOSTGREETINGTITLE);

		TextView title = (TextView) this.findViewById(R.id.title_bar);
		// An empty title extra falls back to the fixed Japanese heading, whatever the language
		// setting.
		if( strTitle.length() > 0 )
		{
			title.setText(strTitle);
		}
		else
		{
			strTitle = "座長のことば";
			title.setText(strTitle);
		}

		// WebViewの初期化
		WebViewLayout webViewLayout = (WebViewLayout) findViewById(R.id.WebViewDetail);
		if( webViewLayout != null )
		{
			WebView webView = webViewLayout.getWebView();
			// Returning true consumes the long click, so the WebView does not start its own
			// long-press handling such as text selection.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			WebSettings webSettings = webView.getSettings();
			if (webSettings != null) {
				webSettings.setBuiltInZoomControls(false);
			}
		}

		// HTMLの作成
		String html = "";
		String urlString = "webview/host_greeting.htm";

		HostGreetingHTML g = new HostGreetingHTML(this, mData);
		html = g.parse(urlString, "utf-8");
		
		// The greeting text replaces the placeholder as it is ("$" and "\" included); a missing
		// extra leaves it empty.
		html = html.replace("####HOSTGREETING#####", Objects.toString(intent.getStringExtra(HOSTGREETING), ""));
		// Break tags can arrive HTML-escaped; both the lower-case and upper-case forms are turned
		// back into real <BR> tags so the line breaks show.
		html = html.replaceAll("&lt;BR&gt;","<BR>");
		html = html.replaceAll("&lt;br&gt;","<BR>");
		
		//CSSの差し替え
		if( getResources().getBoolean(R.bool.web_tablet) )
		{
			// The two stylesheet links are redirected to css_tablet; this only takes effect when
			// the link text in the template matches exactly.
			html = html.replaceAll("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_common.css\" />",
	        					   "<link rel=\"stylesheet\" type=\"text/css\" href=\"css_tablet/stylesheet_common.css\" />");
			html = html.replaceAll("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_host_greeting.css.css\" />",
								   "<link rel=\"stylesheet\" type=\"text/css\" href=\"css_tablet/stylesheet_host_greeting.css.css\" />");
		}
		
		// The asset base URL makes the relative css and css_tablet paths resolve inside
		// android_asset/webview.
		webViewLayout.getWebView().loadDataWithBaseURL("file:///android_asset/webview/", html, "text/html", "utf-8", null);

		// 生成
		mTabBarHelper = new TabBarHelper(this);
	}
		
}
