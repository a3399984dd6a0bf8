/*
 * Lists the session categories from the language's database and opens, for a tapped row, the
 * session list searched by that category. Names go into a plain ArrayAdapter in the same order as
 * the categories list, so a row position indexes that list directly. The started screen's result
 * is not handled here.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.CategoryInfo;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** カテゴリー一覧. The session categories; a row opens the list of that category's sessions. */
public class SearchCategoryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		// Clears ACTIVITY_END in PREFERENCES_FILE, as the doctor, notice and search screens also
		// do on create; commit writes it before returning.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		int lang = LanguageManager.getLanguage(this);
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_CATEGORY : R.string.TITLE_CATEGORY_EN);
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// Final so the click listener can read it. The list is never reloaded, so positions stay
		// valid for as long as the screen lives.
		final ArrayList<CategoryInfo> categories = db.selectCategoryList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (CategoryInfo category : categories) {
			adapter.add(category.mCategoryName);
		}
		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryInfo category = categories.get(position);
				Intent intent = new Intent(SearchCategoryActivity.this, SearchSubListExpandAnimeActivity.class);
				// SEARCH_CATEGORY together with the category number tells the target which
				// sessions to query, and the name becomes its title.
				intent.putExtra(SearchSubListExpandAnimeActivity.INTENT_SEARCH_TYPE, DatabaseManager.SEARCH_CATEGORY);
				intent.putExtra(SearchSubListExpandAnimeActivity.INTENT_SEARCH_NO, category.mCategoryNo);
				intent.putExtra(SearchSubListExpandAnimeActivity.INTENT_TITLE_TEXT, category.mCategoryName);
				// Request code 0 is used; this screen has no onActivityResult, so any answer is
				// ignored.
				startActivityForResult(intent, 0);
			}
		});
	}
}
