/*
 * Shows only an AlertDialog built from the launching intent's room extras, with no layout of its
 * own. OK opens SearchSubListExpandAnimeActivity filtered by room, using the numeric room id.
 * Cancel or back just finishes this screen.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 透明リダイレクト: ビーコンの会場で行われているセッションを見るか尋ね、会場別の一覧へ */
public class TransparentActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		String roomName = intent.getStringExtra("INTENT_SEARCH_ROOMNO");
		String roomName2 = intent.getStringExtra("INTENT_SEARCH_ROOMNAME");
		// Language code 0 selects the Japanese message and button label; every other code gets
		// English.
		boolean jp = LanguageManager.getLanguage(getApplicationContext()) == 0;
		// Missing extras are formatted by String.format as the text "null".
		String message = jp ? String.format("[%s %s] で行われているセッションを表示しますか？", roomName, roomName2)
				: String.format("Shall I display the Ongoing Session in [%s %s]", roomName, roomName2);

		new AlertDialog.Builder(this).setMessage(message)
		.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// INTENT_SEARCH_ROOMNO はここでは会場名なので、一覧へは会場番号を渡す
				Intent list = new Intent(TransparentActivity.this, SearchSubListExpandAnimeActivity.class);
				list.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_ROOM);
				// Locale.ENGLISH keeps the digits ASCII whatever the device locale; a missing
				// INTENT_SEARCH_ROOMID becomes "0".
				list.putExtra("INTENT_SEARCH_ROOMNO", String.format(Locale.ENGLISH, "%d", intent.getIntExtra("INTENT_SEARCH_ROOMID", 0)));
				startActivity(list);
				// Finishing after the start keeps this invisible screen off the back stack.
				finish();
			}
		})
		.setNegativeButton(jp ? R.string.BTN_CANCEL : R.string.BTN_CANCEL_EN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Without this, backing out of the dialog would leave the invisible activity open.
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		})
		.show();
	}
}
