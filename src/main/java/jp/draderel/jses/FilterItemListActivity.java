/*
 * Shows the items of one filter category from LibraryManager.mScheduleFilterDataSource and flips
 * their isFilter flags on the list's own elements. Tapping a row or Clear sets result 98 and
 * redraws the rows, and Enter sets 97 and finishes. The caller therefore learns from the result
 * code whether to reread the filters.
 */
package jp.draderel.jses;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.FilterList;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

/**
 * フィルター項目一覧. The items of one filter category (LISTTYPE_INTENT 0 type, 1 field, 2 others) on the filter
 * list's layout and rows; a tap selects or clears an item. Answers 98 when the selection changed, 97 on Enter.
 */
public class FilterItemListActivity extends FilterListActivity {

	/**
	 * Indexed by LISTTYPE_INTENT, so the type must be 0 to 2 to pick a title.
	 */
	private static final String[] TITLES = {"発表形式", "領域", "言語・関連情報"};
	private static final String[] TITLES_EN = {"Type", "Field", "Others"};

	@Override
	public void CreateView() {
		int type = getIntent().getIntExtra("LISTTYPE_INTENT", 0);
		((TextView) findViewById(R.id.title_bar)).setText(LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP ? TITLES[type] : TITLES_EN[type]);
		// The toggles below change the elements of this list directly rather than a separate
		// selection.
		final ArrayList<FilterList> items = LibraryManager.mScheduleFilterDataSource.get(type);
		final FilterListAdapter adapter = new FilterListAdapter(this, R.layout.filter_list_item, items);
		ListView listView = (ListView) findViewById(R.id.pdfList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				items.get(position).isFilter = !items.get(position).isFilter;
				// Result 98 stays set if the user then leaves with Back, so the caller still sees
				// that the selection changed.
				setResult(98);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (FilterList item : items) {
					item.isFilter = false;
				}
				setResult(98);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 97 replaces any earlier 98, so Enter after edits reports only 97.
				setResult(97);
				finish();
			}
		});
	}
}
