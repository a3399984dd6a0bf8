/*
 * A preference screen loaded from settings or settings_en by language; its calendar_link entry
 * turns the Google Calendar link on or off. With no CalendarID stored, a tap opens the account
 * chooser, and the chosen account goes to linkCalendar on a background thread. linkCalendar trades
 * a one-time server code for tokens and stores them with the calendar ID and account index in
 * PREFERENCES_FILE; the summary is then refreshed on the UI thread. When already linked, a tap
 * removes those four keys.
 */
package jp.draderel.jses;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/**
 * 設定画面: 文字の大きさとブックマーク同期ID (既定の SharedPreferences) と、
 * Googleカレンダー連携 (PREFERENCES_FILE の Token, Refresh_Token, CalendarID, AccountID).
 */
public class SettingsActivity extends PreferenceActivity {
	private static final int REQUEST_ACCOUNT = 1;
	private static final String CALENDAR_SCOPE = "https://www.googleapis.com/auth/calendar";

	/**
	 * The language is read once in onCreate and used for both the preference file and the
	 * summaries.
	 */
	private int mLanguage;
	private Preference mCalendarLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLanguage = LanguageManager.getLanguage(getApplicationContext());
		addPreferencesFromResource(mLanguage == LanguageManager.LANGUAGE_JP ? R.xml.settings : R.xml.settings_en);

		mCalendarLink = findPreference("calendar_link");
		mCalendarLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The linked state is judged only by a non-empty CalendarID.
				if (getCalendarID().length() > 0) {
					// 連携解除
					getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit()
						.remove("Token").remove("Refresh_Token").remove("CalendarID").remove("AccountID").commit();
					// The summary is refreshed right after the keys are removed, so it shows the
					// unlinked text.
					showCalendarLink();
				} else {
					// Only Google accounts are offered, and none is preselected.
					startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
							null, null, null, null), REQUEST_ACCOUNT);
				}
				return true;
			}
		});
		showCalendarLink();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled choices and other request codes are ignored.
		if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK) {
			final String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			// GoogleAuthUtil.getToken blocks and must not run on the main thread, and the token
			// POST is network I/O, so both run on this thread.
			new Thread(new Runnable() {
				public void run() {
					linkCalendar(account);
					// Preference views may only be touched on the UI thread. This runs even when
					// linking failed, and then the summary still shows the unlinked text.
					runOnUiThread(new Runnable() {
						public void run() {
							showCalendarLink();
						}
					});
				}
			}).start();
		}
	}

	/** アカウントの一回限りのコードをトークンに換え、そのアカウントの主カレンダーと連携する (通信するので別スレッドで) */
	private void linkCalendar(String account) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			String clientId = getString(R.string.GOOGLE_SERVER_CLIENT_ID);
			// The server:client_id scope form asks for a one-time authorization code for that
			// client ID, not an access token; the code is exchanged below.
			String code = GoogleAuthUtil.getToken(this, account, "oauth2:server:client_id:" + clientId + ":api_scope:" + CALENDAR_SCOPE);

			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("code", code));
			pairs.add(new BasicNameValuePair("client_id", clientId));
			pairs.add(new BasicNameValuePair("client_secret", getString(R.string.GOOGLE_SECRET_ID)));
			pairs.add(new BasicNameValuePair("redirect_uri", ""));
			pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
			HttpPost post = new HttpPost("https://accounts.google.com/o/oauth2/token");
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			// The reply is parsed as JSON whatever the HTTP status; an error reply has no
			// access_token, so nothing is stored.
			JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity()));

			if (reply.has("access_token")) {
				// AccountID is the account's index among the device's Google accounts. Account
				// equality compares name and type, so a missing account gives -1.
				Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
				getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit()
					.putString("Token", reply.getString("access_token"))
					.putString("Refresh_Token", reply.optString("refresh_token"))
					// アカウントの主カレンダーのIDはそのメールアドレス
					.putString("CalendarID", account)
					.putInt("AccountID", Arrays.asList(accounts).indexOf(new Account(account, "com.google")))
					.commit();
			}
		} catch (Exception e) {
			// Any failure in auth, network or JSON parsing is only printed, and no key is written,
			// so the link stays off.
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections on every
			// path.
			client.getConnectionManager().shutdown();
		}
	}

	private String getCalendarID() {
		// An empty default means not linked; showCalendarLink and the click handler both rely on
		// this.
		return getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).getString("CalendarID", "");
	}

	private void showCalendarLink() {
		String id = getCalendarID();
		if (id.length() > 0) {
			// The calendar ID, which is the account name, fills the format argument of the linked
			// summary.
			mCalendarLink.setSummary(getString(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.SETTINGS_CALENDAR_ON : R.string.SETTINGS_CALENDAR_ON_EN, id));
		} else {
			mCalendarLink.setSummary(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.SETTINGS_CALENDAR_OFF : R.string.SETTINGS_CALENDAR_OFF_EN);
		}
	}
}
