/*
 * Shows the rows of one common-list type by their titles and opens a tapped row by its content
 * type. Subclasses change the type and the title through getListType and getListTitle. onCreate
 * calls both after it sets mLanguage, so overrides may read mLanguage. A type with no rows
 * finishes the screen before any layout is set.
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

import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

/** 共通一覧: tblCommonList の一覧種別 (LISTTYPE) の行を並べ、web はページ、file は PDF で開く (トップ画面の一件のときと同じ) */
public class CommonListActivity extends Activity {
	protected int mLanguage;
	private ArrayList<CommonListData> mList;

	/**
	 * Reads the type from the LISTTYPE extra, or 0 when the extra is absent.
	 */
	protected int getListType() {
		return getIntent().getIntExtra("LISTTYPE", 0);
	}

	protected String getListTitle() {
		String title = getIntent().getStringExtra("TITLE");
		// Only type 0 falls back to the audience title. Any other type without a TITLE extra gets
		// a null title.
		if (title == null && getListType() == 0) {
			title = getString(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.TITLE_AUDIENCE : R.string.TITLE_AUDIENCE_EN);
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		mLanguage = LanguageManager.getLanguage(getApplicationContext());
		// Loaded once. The click listener indexes this list by position, and positions match
		// because the adapter receives the titles in the same order.
		mList = LibraryManager.selectCommonListAtType(this, getListType(), true);
		// 行がなければ開かない (パスワード一覧 130 は一覧が無いときだけ呼ばれる)
		if (mList.size() == 0) {
			finish();
			return;
		}
		setContentView(R.layout.common_list);
		((TextView) findViewById(R.id.title_bar)).setText(getListTitle());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (CommonListData data : mList) {
			adapter.add(data.mListTitle);
		}
		ListView lv = (ListView) findViewById(R.id.pdfList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonListData data = mList.get(position);
				// A content type that is neither web nor file (case ignored) does nothing on a
				// tap.
				if (data.mContentsType.equalsIgnoreCase("web")) {
					Intent intent = new Intent(CommonListActivity.this, WebActivity.class);
					intent.putExtra("TITLE", data.mListTitle);
					intent.putExtra("URL", data.mInformation);
					startActivityForResult(intent, 0);
				} else if (data.mContentsType.equalsIgnoreCase("file")) {
					// 英語のファイルは "en_" を付けて保存されている
					Intent intent = new Intent(CommonListActivity.this, PdfActivity.class);
					intent.putExtra("INTENT_TITLE", data.mListTitle);
					// For example, information "guide.pdf" is passed as "guide.pdf" in Japanese
					// and as "en_guide.pdf" in English.
					intent.putExtra("FILE_NAME", mLanguage == LanguageManager.LANGUAGE_JP ? data.mInformation : "en_" + data.mInformation);
					startActivityForResult(intent, 0);
				}
			}
		});
	}
}
