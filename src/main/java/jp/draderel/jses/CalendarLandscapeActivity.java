package jp.draderel.jses;

import android.app.Activity;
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
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

/** 日程. The sessions of the day in the "Date" extra, by start time and room; a row opens the session's page. */
public class CalendarLandscapeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		// today's "yyyy/MM/dd", or the conference's first day as stored
		String date = getIntent().getStringExtra("Date");
		int lang = LanguageManager.getLanguage(this);
		((TextView) findViewById(R.id.title_text)).setText(lang == 0
				? StringConverter.convertCalenderTitle(this, date) : StringConverter.convertCalenderTitle_En(this, date));
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == 0 ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		final ArrayList<AbstractBasicData> rows = new ArrayList<AbstractBasicData>();
		for (ArrayList<AbstractBasicData> session : db.selectAbstractLikeSearchText(date, DatabaseManager.SEARCH_DATE).values()) {
			rows.add(session.get(0));
		}
		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setAdapter(new AbstractRowAdapter(this, rows, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchSubListExpandAnimeActivity.openSession(CalendarLandscapeActivity.this, rows.get(position));
			}
		});
	}
}
