/*
 * Lists the bookmarked sessions and abstracts of one conference day; DayListActivity supplies the
 * day and calls listDay each time it changes. createList rebuilds three lists in step: mRows holds
 * each row's data, mSessionRows marks session rows, and mAbstracts holds only the abstract rows,
 * which are handed to the detail screen. A result of 10 from an opened screen rebuilds the list
 * for the same day.
 */
package jp.draderel.jses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** その日のブックマーク: ブックマークしたセッションと演題を時間順に示す. 日付は "CALENDERDATE" で受け取り、見出しの横で会期の日を移る */
public class MyScheduleBookmark extends DayListActivity {
	/**
	 * Must be set before showDays runs, because showDays calls listDay, which reads it through
	 * createList.
	 */
	private int mLanguage;
	/**
	 * The day prefix, "yyyy/MM/dd", matched against each start time.
	 */
	private String mDay;
	/** 表示行 (セッション行は mSessionRows に印) と、詳細画面へ渡すその日の演題 */
	private final ArrayList<AbstractBasicData> mRows = new ArrayList<AbstractBasicData>();
	private final ArrayList<Boolean> mSessionRows = new ArrayList<Boolean>();
	private final ArrayList<AbstractBasicData> mAbstracts = new ArrayList<AbstractBasicData>();
	private ListView mListView;

	/**
	 * Extra key for the first day to show; subclasses can read the date from a different extra.
	 */
	protected String getDateKey() {
		return "CALENDERDATE";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		mLanguage = LanguageManager.getLanguage(getApplicationContext());
		setContentView(R.layout.my_schedule);
		TextView empty = (TextView) findViewById(R.id.empty_text);
		empty.setText(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.TITLE_NO_BOOKMARK : R.string.TITLE_NO_BOOKMARK_EN);

		mListView = (ListView) findViewById(R.id.search_listView);
		mListView.setEmptyView(empty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractBasicData data = mRows.get(position);
				// mSessionRows shares indexes with mRows because addRow always appends to both
				// together.
				if (mSessionRows.get(position)) {
					SearchSubListExpandAnimeActivity.openSession(MyScheduleBookmark.this, data);
				} else {
					// The detail screen gets a copy of the day's abstracts and the tapped
					// abstract's index in it, so a later createList clearing mAbstracts does not
					// change the list handed over.
					SearchSubListExpandAnimeActivity.openDetail(MyScheduleBookmark.this, new ArrayList<AbstractBasicData>(mAbstracts), mAbstracts.indexOf(data));
				}
			}
		});
		// 会期中は日付、会期外は開始日時が届く
		SocietyApplication app = (SocietyApplication) getApplication();
		showDays(mLanguage == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn(), getIntent().getStringExtra(getDateKey()));
	}

	@Override
	protected void listDay(String day) {
		mDay = day;
		createList();
	}

	private void createList() {
		mRows.clear();
		mSessionRows.clear();
		mAbstracts.clear();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = mLanguage == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// The search text "1" with SEARCH_BOOKMARK fetches the bookmarked data. The first element
		// of each value list carries the session's own fields.
		for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText("1", DatabaseManager.SEARCH_BOOKMARK).values()) {
			AbstractBasicData first = session.get(0);
			// A session row is added only when the session itself is bookmarked and starts on the
			// day. Its abstracts are checked separately below, so a bookmarked abstract appears
			// even when its session is not bookmarked.
			if (first.mIsSessionBookmarked && first.mStartDate.startsWith(mDay)) {
				// For a start of the form "yyyy/MM/dd HH:mm…", characters 11 to 15 are HH:mm, so a
				// 09:00 to 10:30 session reads "09:00-10:30  name".
				addRow(rows, first, true, first.mStartDate.substring(11, 16) + "-" + first.mEndDate.substring(11, 16) + "  " + first.mSessionName,
						first.mRoomName1 + " " + first.mRoomName2);
			}
			for (AbstractBasicData data : session) {
				// An abstract start time shorter than 16 characters cannot hold a time, so the
				// session start is used instead, both for the day match and for the time shown.
				String start = data.mAbstractStartTime.length() >= 16 ? data.mAbstractStartTime : data.mStartDate;
				if (data.mIsBookmarked && start.startsWith(mDay)) {
					mAbstracts.add(data);
					addRow(rows, data, false, start.substring(11, 16) + "  " + data.mAbstractID + " " + data.mAbstractTitle, data.mSessionName);
				}
			}
		}
		// simple_list_item_2 shows "title" on the first line and "sub" on the second.
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "sub" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private void addRow(ArrayList<HashMap<String, String>> rows, AbstractBasicData data, boolean isSession, String title, String sub) {
		mRows.add(data);
		mSessionRows.add(isSession);
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("sub", sub);
		rows.add(row);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 詳細画面でブックマークが変わった
		if (resultCode == 10) {
			createList();
		}
	}
}
