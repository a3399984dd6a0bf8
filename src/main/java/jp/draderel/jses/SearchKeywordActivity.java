/*
 * Shows the abstracts whose keyword matches the INTENT_SEARCH_TEXT extra, which also becomes the
 * title. updateList queries with SEARCH_KEYWORD and flattens each session's abstracts into mRows,
 * keeping the map's order. It then sets a fresh AbstractRowAdapter. Taps pass mRows and the
 * position to openDetail, and an answer of 10 from the started page reloads the list.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.adapter.AbstractRowAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** キーワード検索. The abstracts that carry the keyword of a detail page's keyword link; a row opens its detail. */
public class SearchKeywordActivity extends Activity {

	/**
	 * updateList replaces this field rather than clearing it; the listener reads the field at
	 * click time, so it always sees the current list.
	 */
	private ArrayList<AbstractBasicData> mRows = new ArrayList<AbstractBasicData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("INTENT_SEARCH_TEXT"));
		((ListView) findViewById(R.id.search_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchSubListExpandAnimeActivity.openDetail(SearchKeywordActivity.this, mRows, position);
			}
		});
		// The listener is set before updateList, so it is in place by the time the adapter fills
		// the list.
		updateList();
	}

	private void updateList() {
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		mRows = new ArrayList<AbstractBasicData>();
		// Each session's list is added whole, so the abstracts of one session stay together.
		// Because every abstract is added, mRows indexes match openDetail's page index.
		for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText(
				getIntent().getStringExtra("INTENT_SEARCH_TEXT"), DatabaseManager.SEARCH_KEYWORD).values()) {
			mRows.addAll(session);
		}
		((ListView) findViewById(R.id.search_listView)).setAdapter(new AbstractRowAdapter(this, mRows, false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a bookmark or memo changed on the detail page (this screen answers nothing: DetailActivity reads 10 as a memo change)
		if (resultCode == 10) {
			// Reloading picks up changes made on the detail page, such as bookmarks or memos.
			updateList();
		}
	}
}
