/*
 * Lists the sessions under way at the current Tokyo time, one row for each list returned by the
 * SEARCH_NOW query. The first line of a row shows the room names, and the second shows the time
 * range and session name. mSessions keeps the row data in the same order, so a tap opens the room
 * search for that row's room. The list is built only in onCreate, so it stays the same while the
 * screen is open.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

/** 開催中のセッション (タブ 102): 今の時刻に行われているセッションを会場ごとに一行で示し、選ぶと会場別の一覧へ */
public class NowSessionActivity extends Activity {
	/**
	 * Recreated on each onStart; nothing else here reads it.
	 */
	private TabBarHelper mTabBarHelper = null;
	private final ArrayList<AbstractBasicData> mSessions = new ArrayList<AbstractBasicData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		int lang = LanguageManager.getLanguage(getApplicationContext());
		setContentView(R.layout.now_session);
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_NOW_SESSION : R.string.TITLE_NOW_SESSION_EN);
		TextView empty = (TextView) findViewById(R.id.empty_text);
		empty.setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_NO_SESSION_NOW : R.string.TITLE_NO_SESSION_NOW_EN);

		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// The current time, formatted by StringConverter, is the search text; the query decides
		// which sessions count as under way.
		String now = StringConverter.convertDetailStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN));
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText(now, DatabaseManager.SEARCH_NOW).values()) {
			// Only the first entry of each list is used, for its room, times and session name.
			AbstractBasicData data = session.get(0);
			mSessions.add(data);
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("room", data.mRoomName1 + " " + data.mRoomName2);
			// Characters 11 to 15 of a start such as "yyyy/MM/dd HH:mm…" are HH:mm, so a 13:00 to
			// 14:30 session reads "13:00-14:30  name".
			row.put("session", data.mStartDate.substring(11, 16) + "-" + data.mEndDate.substring(11, 16) + "  " + data.mSessionName);
			rows.add(row);
		}

		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setEmptyView(empty);
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "room", "session" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractBasicData data = mSessions.get(position);
				Intent intent = new Intent(NowSessionActivity.this, SearchSubListExpandAnimeActivity.class);
				intent.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_ROOM);
				// The room number as decimal text formatted with the English locale, so its digits
				// are ASCII whatever the device locale.
				intent.putExtra("INTENT_SEARCH_ROOMNO", String.format(Locale.ENGLISH, "%d", data.mRoomNo));
				intent.putExtra("INTENT_TITLE_TEXT", data.mRoomName1);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Records this screen as the active one in TopActivity's static field on every start,
		// including a return from the room list.
		TopActivity.mActivetiyName = "NowSession";
		mTabBarHelper = new TabBarHelper(this);
	}
}
