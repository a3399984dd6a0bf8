/*
 * Lists the received notices in the reverse of the query's order, with the title over the date in
 * two-line rows. Tapping a row marks that notice read and shows its text in a dialog. The list and
 * the adapter rows are built in the same order, so a click position indexes the list.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.InformationData;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** お知らせ: 受け取ったお知らせを新しい順に並べ、選ぶと本文を示して既読にする (トップ画面の未読数が減る) */
public class SearchInformationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears ACTIVITY_END in PREFERENCES_FILE, like the other list screens.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		int lang = LanguageManager.getLanguage(getApplicationContext());
		setContentView(R.layout.common_list);
		((TextView) findViewById(R.id.title_bar)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_INFORMATION : R.string.TITLE_INFORMATION_EN);

		SocietyApplication app = (SocietyApplication) getApplication();
		final DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		final ArrayList<InformationData> list = db.selectInformationData(true);
		// The list is reversed in place before the rows are built, so the rows and the click
		// lookup follow the same reversed order.
		Collections.reverse(list);
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (InformationData data : list) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", data.mTitle);
			// cUpDate is shown exactly as stored, with no date formatting.
			row.put("date", data.cUpDate);
			rows.add(row);
		}
		// The common_list layout's pdfList view is reused here to show the notices.
		ListView lv = (ListView) findViewById(R.id.pdfList);
		lv.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "date" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InformationData data = list.get(position);
				// The notice is marked read before its dialog is shown. The list is not reloaded,
				// so the row stays where it is after reading.
				db.setInformationRead(data.mInfoNo);
				// The OK button has no listener, so it only closes the dialog.
				new AlertDialog.Builder(SearchInformationActivity.this).setTitle(data.mTitle).setMessage(data.mText)
						.setPositiveButton(R.string.BTN_OK, null).show();
			}
		});
	}
}
