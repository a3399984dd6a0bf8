/*
 * Edits the memo text passed in the Memo extra, under a header built from the ID and Title extras,
 * and writes it when Save is tapped. The language read at creation time picks both the button
 * texts and the database the save goes to. The save time is the current Tokyo time, formatted by
 * StringConverter.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

/**
 * メモ編集. Edits the memo of an abstract (SESSIONABSTRUCT 0, user database), a session (1, user database for the
 * sync and PREFERENCES_FILE "SessionSave<no>", where the session header reads it) or a person (3, by name); answers
 * 10 after a save.
 */
public class MemoEditActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_edit);
		final int lang = LanguageManager.getLanguage(this);
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.title_text)).setText(lang == LanguageManager.LANGUAGE_JP ? R.string.TITLE_MEMO : R.string.TITLE_MEMO_EN);
		((TextView) findViewById(R.id.memo_header)).setText((intent.getStringExtra("ID") + " " + intent.getStringExtra("Title")).trim());
		final EditText memo = (EditText) findViewById(R.id.memo_text);
		memo.setText(intent.getStringExtra("Memo"));
		Button save = (Button) findViewById(R.id.btnSave);
		save.setText(lang == LanguageManager.LANGUAGE_JP ? R.string.BTN_SAVE : R.string.BTN_SAVE_EN);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = memo.getText().toString();
				// When absent, NO defaults to 0 and SESSIONABSTRUCT defaults to 0, the abstract
				// kind.
				int no = intent.getIntExtra("NO", 0);
				int kind = intent.getIntExtra("SESSIONABSTRUCT", 0);
				// Session memos go to preferences before the database write, so both hold the same
				// text.
				if (kind == 1) {
					getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putString("SessionSave" + no, text).commit();
				}
				SocietyApplication app = (SocietyApplication) getApplication();
				DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
				String now = StringConverter.convertDetailStringFromCalendar(
						Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN));
				// Kind 3 keys the memo by the ID extra instead of NO. Every other kind goes to
				// writeMemoAtNo with the kind passed on.
				if (kind == 3) {
					db.updatePersonMemo(intent.getStringExtra("ID"), text, now);
				} else {
					db.writeMemoAtNo(no, text, now, kind);
				}
				// Result 10 is set only after a save. Leaving with Back returns the default
				// canceled result.
				setResult(10);
				finish();
			}
		});
	}
}
