/*
 * Lists one conference day's sessions, one row per session, on the shared day-list layout.
 * DayListActivity.showDays builds the conference's days and calls listDay for the chosen day, and
 * calls it again whenever the previous or next button moves the day. mRows keeps the row data in
 * list order, so a tapped position maps back to its session.
 */
package jp.draderel.jses;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.adapter.AbstractRowAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 日程. The sessions of the day in the "Date" extra (then the day chosen beside the title), by start time and room; a row opens the session's page. */
public class CalendarLandscapeActivity extends DayListActivity {
	/**
	 * Row data in the same order as the adapter. It is rebuilt on each listDay, so the click
	 * listener's positions index into the day now shown.
	 */
	private final ArrayList<AbstractBasicData> mRows = new ArrayList<AbstractBasicData>();
	private DatabaseManager mDb;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_schedule);
		// Clears the shared ACTIVITY_END flag on start, as the other list screens do.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		SocietyApplication app = (SocietyApplication) getApplication();
		// The Japanese or English database is picked once, by the current language, and listDay
		// reads from it.
		mDb = LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		mListView = (ListView) findViewById(R.id.search_listView);
		mListView.setEmptyView(findViewById(R.id.empty_text));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchSubListExpandAnimeActivity.openSession(CalendarLandscapeActivity.this, mRows.get(position));
			}
		});
		// today's "yyyy/MM/dd", or the conference's first day as stored
		showDays(mDb, getIntent().getStringExtra("Date"));
	}

	@Override
	protected void listDay(String day) {
		mRows.clear();
		// Each value of the search result is a list of abstract data. Only its first element
		// becomes a row, so each list gives exactly one row however many entries it holds, and
		// rows follow the map's value order.
		for (ArrayList<AbstractBasicData> session : mDb.selectAbstractLikeSearchText(day, DatabaseManager.SEARCH_DATE).values()) {
			mRows.add(session.get(0));
		}
		mListView.setAdapter(new AbstractRowAdapter(this, mRows, true));
	}
}
