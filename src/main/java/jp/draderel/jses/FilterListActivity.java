/*
 * Lists up to three filter categories (type, field, unit), each with an icon that reflects whether
 * a filter is set for it, and opens FilterItemListActivity for the tapped category. onCreate picks
 * the Japanese or English layout and then calls CreateView. CreateView builds the rows from
 * LibraryManager's shared filter data and wires the list and the Clear button. It is called again
 * to rebuild the screen after the filters change. Result code 98 is passed back to the caller when
 * Clear is pressed or when a child screen returns 98 or 97; on 97 this screen also finishes.
 */
package jp.draderel.jses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.database.FilterList;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

public class FilterListActivity extends DOLActivity {

	/**
	 * Binds each FilterList to a row inflated from the layout it is given; it keeps its own
	 * reference to the list, so getView reads the same items that were passed to the superclass.
	 */
	public class FilterListAdapter extends ArrayAdapter<FilterList> {
		private final Context _context;
		private final int _textViewResourceId;
		private final List<FilterList> _items;
		private final LayoutInflater _inflater;

		public FilterListAdapter(Context context, int textViewResourceId,
				List<FilterList> items) {

			super(context, textViewResourceId, items);

			_context = context;
			_textViewResourceId = textViewResourceId;
			_items = items;
			_inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Reuses the recycled row when the ListView offers one, so only the rows first put on
			// screen are inflated; inflating with a null parent ignores the row root's layout
			// parameters.
			if (convertView == null) {
				view = _inflater.inflate(_textViewResourceId, null);
			} else {
				view = convertView;
			}

			FilterList item = _items.get(position);

			// アイテムの表示
			TextView tvTitle = (TextView) view.findViewById(R.id.tvFilterTitle);
			// The null checks let this adapter work with a row layout that lacks the title or icon
			// view.
			if (tvTitle != null) {
				tvTitle.setText(item.name);
			}

			// フィルター状態のアイコンを表示
			ImageView ivThumb = (ImageView) view.findViewById(R.id.ivFilterImage);
			if (ivThumb != null) {
				// isFilter picks the icon: filter2_off_7 when existFilterAtType returned true for
				// this category, ref1_off_7 otherwise.
				if (item.isFilter) {
					ivThumb.setImageDrawable(_context.getResources().getDrawable(R.drawable.filter2_off_7));
				} else {
					ivThumb.setImageDrawable(_context.getResources().getDrawable(R.drawable.ref1_off_7));
				}
			}

			return view;
		}
	}
	
	private TabBarHelper mTabBarHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Language 0 selects the Japanese layout; any other value falls back to English, the same
		// test CreateView uses for the labels.
		if( LanguageManager.getLanguage(getBaseContext()) == 0 )
		{
			setContentView(R.layout.filter_list);
		}
		else
		{
			setContentView(R.layout.filter_list_en);
		}
		
		CreateView();
	}
	
	/**
	 * Rebuilds the whole screen from current data. The Clear button and onActivityResult call it
	 * again, and each call sets a new adapter and new listeners, replacing the old ones rather
	 * than adding to them.
	 */
	public void CreateView() {

		
		// ラベルの設定
		TextView atitle = (TextView)findViewById(R.id.title_bar);
        atitle.setText(LanguageManager.getLanguage(getBaseContext()) == 0 ? "フィルター" : "Filter" );

		// Enterボタンを隠す
        Button btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setVisibility(View.GONE);
		
		// フィルター種別のリスト作成
        ArrayList<FilterList> filterList = new ArrayList<FilterList>();

		// Type
        FilterList type = new FilterList();
		// A category gets a row only when its table passes checkTable and its slot in
		// mScheduleFilterDataSource is non-empty; slot 0, 1 or 2 matches the type value stored in
		// the row and passed to existFilterAtType.
		if( LibraryManager.checkTable(FilterListActivity.this, "tblItem"))
		{
			if (LibraryManager.mScheduleFilterDataSource.get(0).size() > 0 )
			{
				type.type = 0;
				if(LanguageManager.getLanguage(getBaseContext()) == 0)
		        {
		        	//JPN
					type.name = "発表形式";
		        }
		        else
		        {
		        	//ENG
					type.name = "Type";
		        }
				type.isFilter = LibraryManager.existFilterAtType(0);
				filterList.add(type);
			}
		}
		// Field
		if( LibraryManager.checkTable(FilterListActivity.this, "tblField"))
		{
			if (LibraryManager.mScheduleFilterDataSource.get(1).size() > 0 )
			{
				FilterList field = new FilterList();
				field.type = 1;
				if(LanguageManager.getLanguage(getBaseContext()) == 0)
		        {
		        	//JPN
					field.name = "領域";
		        }
		        else
		        {
		        	//ENG
					field.name = "Field";
		        }
				field.isFilter = LibraryManager.existFilterAtType(1);
				filterList.add(field);
			}
		}
		// Unit
		if( LibraryManager.checkTable(FilterListActivity.this, "tblUnit"))
		{
			if (LibraryManager.mScheduleFilterDataSource.get(2).size() > 0 )
			{
				FilterList unit = new FilterList();
				unit.type = 2;
				if(LanguageManager.getLanguage(getBaseContext()) == 0)
		        {
		        	//JPN
					unit.name = "言語・関連情報";
		        } else
		        {
		        	//ENG
					unit.name = "Others";
		        }
				unit.isFilter = LibraryManager.existFilterAtType(2);
				filterList.add(unit);
			}
		}

		// アダプターの作成
		FilterListAdapter adapter = new FilterListAdapter(this, R.layout.filter_list_item, filterList);

		// リストビューの設定
		ListView categoryListView = (ListView)findViewById(R.id.pdfList);
		// Row order follows filterList, so when the Type row is left out the Field row sits at
		// position 0; this is why clicks read the type from the item, not from the position.
		categoryListView.setAdapter(adapter);

		// リストビューの選択時のリスナーを追加
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int select, long id) {
				
				// The item's type (0, 1 or 2) tells FilterItemListActivity which category to list.
				FilterList filterList = (FilterList)parent.getItemAtPosition(select);

				// フィルター項目一覧へ遷移
				Intent intent = new Intent(FilterListActivity.this, FilterItemListActivity.class);
				intent.putExtra("LISTTYPE_INTENT", filterList.type);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 0);
			}
		});
		categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int select, long id) {
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// クリアボタンを追加
		Button btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the shared filter data is cleared, 98 is set as this screen's result so
				// the caller sees a change, and the list is rebuilt from the cleared data.
				LibraryManager.scheduleFilterDataSourceClear(getApplicationContext());
				setResult(98);
				CreateView();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// A child returning 98 is forwarded as 98 and the list is rebuilt; 97 also sets 98 but
		// closes this screen, passing the result one level further up. Any other code, such as the
		// cancel code from a back press, changes nothing.
		if (resultCode == 98) {

			setResult(98);

			CreateView();

		} else {

			if (resultCode == 97) {

				setResult(98);

				finish();

			}
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        
        // アクティビティ名の保持
        TopActivity.mActivetiyName = "Filter";

		// 生成
		mTabBarHelper = new TabBarHelper(this);
    }
}
