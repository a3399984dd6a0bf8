/*
 * Offers the exhibitor categories headed by an "all" entry and returns the choice to its caller
 * instead of opening another screen. The reply is RESULT_OK with retType set to
 * kReturnTypeCategory and the chosen categoryNo. Rows are added in the same order as the
 * categories list, so a click position indexes it directly. This screen does not touch the
 * ACTIVITY_END flag.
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

/** 出展カテゴリー. "All" and the exhibitor categories; the chosen one goes back to the exhibitor list (retType 0, categoryNo). */
public class SearchExhibitorCategoryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		int lang = LanguageManager.getLanguage(this);
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_EXHIBITOR_CATEGORY : R.string.TITLE_EXHIBITOR_CATEGORY_EN);
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// category 0 is every exhibitor, as the list starts
		CategoryInfo all = new CategoryInfo();
		// The label of the leading entry follows the language; no name is read from the database
		// for it.
		all.mCategoryName = getString(lang == LanguageManager.LANGUAGE_JP ? R.string.CATEGORY_ALL : R.string.CATEGORY_ALL_EN);
		final ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
		// Added first, so position 0 is always "all" and every database category moves down by
		// one; position 3 is the third database category.
		categories.add(all);
		// The categories come from the database chosen by language, so their names match the label
		// language.
		categories.addAll(db.selectExhibitorCategoryList());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (CategoryInfo category : categories) {
			adapter.add(category.mCategoryName);
		}
		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The caller reads retType to tell that this reply came from the category chooser,
				// and categoryNo to know which category.
				result.putExtra("retType", SearchExhibitorActivity.kReturnTypeCategory);
				result.putExtra("categoryNo", categories.get(position).mCategoryNo);
				setResult(RESULT_OK, result);
				// The result is set before finish, so the caller receives it as soon as this
				// screen closes.
				finish();
			}
		});
	}
}
