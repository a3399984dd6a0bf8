/*
 * Lists the session chairs from selectHostPersonList, each with a photo and a mark for those who
 * have a detail text, and opens SearchListAuthorActivity for the tapped person's name.
 * InflateListAdapter works over an array copy of the list. getView fills the name, photo and mark
 * every time a row is shown, reading resource files named by person number.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.telvivio.android.customui.InflateListAdapter;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 座長一覧. The chairs of the sessions with photo and CV mark; a row opens the person's schedule. */
public class SearchDoctorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		// Clears ACTIVITY_END in PREFERENCES_FILE, as the other list screens do.
		getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ACTIVITY_END", false).commit();
		int lang = LanguageManager.getLanguage(this);
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_CHAIR : R.string.TITLE_CHAIR_EN);
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// The adapter's array is copied from this list in the same order, so a click position
		// indexes both.
		final ArrayList<PersonInfo> persons = db.selectHostPersonList();
		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setAdapter(new InflateListAdapter<PersonInfo>(this, R.layout.doctor_list_item, persons.toArray(new PersonInfo[0])) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The super call inflates doctor_list_item or reuses convertView, so every field
				// below must be set on each call, or a recycled row would keep another person's
				// photo or mark.
				View view = super.getView(position, convertView, parent);
				PersonInfo person = getItem(position);
				((TextView) view.findViewById(R.id.doctor_list_textView)).setText(person.mPersonName);
				((ImageView) view.findViewById(R.id.iconPerson)).setImageBitmap(BitmapFactory.decodeFile(
						FileManager.getResourcesFilePath("person_" + person.mPersonNo + ".png", getContext())));
				// The CV mark depends only on whether person_<no>_detail.txt exists. For person
				// 12, the files read are person_12.png and person_12_detail.txt.
				boolean cv = new File(FileManager.getResourcesFilePath("person_" + person.mPersonNo + "_detail.txt", getContext())).exists();
				((ImageView) view.findViewById(R.id.iconPerson2)).setImageResource(cv ? R.drawable.cv_off : 0);
				// setImageResource(0) clears the mark, so a reused row does not keep cv_off from
				// an earlier person.
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchDoctorActivity.this, SearchListAuthorActivity.class);
				// Only the name is passed, so the schedule screen finds the person by name, not by
				// number.
				intent.putExtra(SearchListAuthorActivity.AUTHORNAME, persons.get(position).mPersonName);
				startActivityForResult(intent, 0);
			}
		});
	}
}
