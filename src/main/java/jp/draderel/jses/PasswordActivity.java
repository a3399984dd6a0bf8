/*
 * Asks for a password in a dialog that cannot be dismissed by Back or an outside tap, and compares
 * the entry with the password stored in society 367's common data. A match marks the first two
 * selected societies as logged in and opens the top screen. A mismatch shows a message and opens
 * the dialog again, and Cancel finishes the screen.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/**
 * 起動時のパスワード画面 (R.bool.pass_flag): 共通データ (学会367、学会一覧と同じ、学会のデータより先にある) の
 * パスワード (一覧種別 130) と照合してトップ画面へ
 */
public class PasswordActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		dialog_pass();
	}

	public void dialog_pass() {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_pass, null);
		final int lang = LanguageManager.getLanguage(getApplicationContext());
		final EditText editText = (EditText) view.findViewById(R.id.editText_ADD_TITLE);
		// Compares lang with 0 directly to choose the Japanese texts here and in the dialog below.
		editText.setHint(lang == 0 ? R.string.PLACEHOLDER_PASSWORD : R.string.PLACEHOLDER_PASSWORD_EN);

		new AlertDialog.Builder(this)
		.setTitle(lang == 0 ? "パスワード入力" : "Password").setView(view)
		.setCancelable(false)
		.setPositiveButton(lang == 0 ? "ログイン" : "Login", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isPassword(editText.getText().toString())) {
					// 言語選択と同じく、次回からこの学会は言語・パスワード画面を通らない
					ArrayList<Integer> society_list = SettingManager.getSelectSocietyNoList(PasswordActivity.this);
					SettingManager.setLanguageLogin(society_list.get(0), true, PasswordActivity.this);
					SettingManager.setLanguageLogin(society_list.get(1), true, PasswordActivity.this);
					// This screen finishes as soon as the top screen starts, so Back from the top
					// screen does not return here.
					startActivityForResult(new Intent(PasswordActivity.this, TopActivity.class), 3301);
					finish();
				} else {
					Toast.makeText(PasswordActivity.this, lang == 0 ? R.string.MSG_PASSWORD_ERROR : R.string.MSG_PASSWORD_ERROR_EN, Toast.LENGTH_LONG).show();
					// Builds a fresh dialog; the old one has already closed on the button press,
					// so only one is shown.
					dialog_pass();
				}
			}
		})
		.setNegativeButton(lang == 0 ? "キャンセル" : "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}

	private boolean isPassword(String str) {
		// Opens society 367's language-0 database on every check.
		DatabaseManager base = new DatabaseManager(this, FileManager.getSocietySqlFileNameAtLanguage(367, 0), 367);
		// Without the table, or without any type 130 rows below, no entry is accepted.
		if (!base.checkTable("tblCommonList")) {
			return false;
		}
		ArrayList<CommonListData> list = base.selectCommonListAtType(130, true);
		if (list.size() == 0) {
			return false;
		}
		// 学会ごとのパスワードの並び (R.bool.many_society) なら最初の学会のもの
		String password = list.get(0).mInformation;
		if (getResources().getBoolean(R.bool.many_society)) {
			// For example, a stored "abc,def" gives "abc" when many_society is set.
			password = password.split(",")[0];
		}
		// 空のパスワードでは通さない
		return str.length() > 0 && str.equals(password);
	}
}
