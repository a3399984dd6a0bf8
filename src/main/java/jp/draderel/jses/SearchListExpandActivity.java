/*
 * Free-text session search under the tab bar. Every edit of the search field calls updateList,
 * which queries with SEARCH_TEXT and keeps only the first row of each session, so the list shows
 * one row per session. A tap opens that session's page through openSession. The filter button
 * opens FilterListActivity, and an answer of 98 reloads the list. onStart sets
 * TopActivity.mActivetiyName and builds a new TabBarHelper each time the screen starts.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.adapter.AbstractRowAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/**
 * セッション検索一覧 (tab 104). The sessions whose names, abstracts or keywords hold every word typed, narrowed by
 * the filters of FilterListActivity (the list follows them when it answers 98); a row opens the session's page.
 */
public class SearchListExpandActivity extends Activity {

	/**
	 * updateList replaces this field; the click listener reads it at click time, so positions
	 * match the adapter last set.
	 */
	private ArrayList<AbstractBasicData> mRows = new ArrayList<AbstractBasicData>();
	private TabBarHelper mTabBarHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// Clears ACTIVITY_END in PREFERENCES_FILE, as the other list screens do.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		int lang = LanguageManager.getLanguage(this);
		// the filter items of the society chosen since the start (the choices made stay)
		LibraryManager.isFilterCheck(this, SettingManager.getSelectSocietyNo(this));
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_SEARCH_PROGRAM : R.string.TITLE_SEARCH_PROGRAM_EN);
		EditText search = (EditText) findViewById(R.id.editTextSearch);
		search.setHint(lang == LanguageManager.LANGUAGE_JP ? R.string.PLACEHOLDER_SEARCH : R.string.PLACEHOLDER_SEARCH_EN);
		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// This runs after every change, so each keystroke queries the database on the main
			// thread; typing "abc" runs three queries.
			public void afterTextChanged(Editable s) {
				updateList();
			}
		});
		Button filter = (Button) findViewById(R.id.btnFilter);
		// The button labels are literal strings, not resources, chosen by the same language test.
		filter.setText(lang == LanguageManager.LANGUAGE_JP ? "フィルター" : "Filter");
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; onActivityResult looks only at resultCode.
				startActivityForResult(new Intent(SearchListExpandActivity.this, FilterListActivity.class), 0);
			}
		});
		((ListView) findViewById(R.id.search_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchSubListExpandAnimeActivity.openSession(SearchListExpandActivity.this, mRows.get(position));
			}
		});
		// The first call runs with an empty field, so the starting list is whatever the query
		// returns for empty text.
		updateList();
	}

	private void updateList() {
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		String text = ((EditText) findViewById(R.id.editTextSearch)).getText().toString();
		mRows = new ArrayList<AbstractBasicData>();
		for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText(text, DatabaseManager.SEARCH_TEXT).values()) {
			// Only the first row of each session is kept, so a session with four matching
			// abstracts gives one row. Each list in the map must be non-empty.
			mRows.add(session.get(0));
		}
		((ListView) findViewById(R.id.search_listView)).setAdapter(new AbstractRowAdapter(this, mRows, true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 98: the filters changed
		if (resultCode == 98) {
			// The query is rerun with the current field text, so a filter change keeps what the
			// user typed.
			updateList();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to this screen, so the name is set again each time.
		TopActivity.mActivetiyName = "SearchList";
		// A new helper is built on each start, replacing the one from the previous start.
		mTabBarHelper = new TabBarHelper(this);
	}
}
