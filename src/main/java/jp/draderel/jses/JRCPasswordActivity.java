/*
 * Asks for a society's password before opening the detail screen for one lecture entry. onCreate
 * loads the three society passwords through getSocietyPassword, then takes the entry list and page
 * index. The list comes from the application's data stack or from saved state, and the page index
 * comes from the intent. It reads the entry's society number and opens the dialog built by
 * dialog_pass. Each login attempt, from the button or the ENTER key, compares the typed text with
 * that society's password. A match goes to saveLoginStatus, which stores the login, hands the list
 * to DetailActivity and closes this screen; a mismatch shows an error toast and a fresh dialog.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** パスワード画面 */
public class JRCPasswordActivity extends Activity {

	/**
	 * Intent extra key for the index of the entry to show; onCreate reads it with a default of 0
	 * and saveLoginStatus passes the same key on to DetailActivity.
	 */
	public static final String INTENT_START_PAGE_INDEX = "INTENT_START_PAGE_INDEX";

	/** グローバル変数 */
	public static final String INTENT_GLOBAL_DATA = "INTENT_GLOBAL_DATA";

	public static final String INTENT_SEARCH_TYPE = "INTENT_SEARCH_TYPE";

	/** 学会ごとのパスワード */
	String password_1 = "test1";
	String password_2 = "test2";
	String password_3 = "test3";


	/** 講演詳細情報を格納 */
	private ArrayList<AbstractBasicData> mDetailDataArray;

	/**
	 * Index of the entry whose society number picks the password; it must be below the list's
	 * size, or get() in onCreate throws IndexOutOfBoundsException.
	 */
	private int mPageIndex = 0;

	/** グローバル変数 */
	boolean globalData = false;

	public static final String ABSTRACT = "ABSTRACT";

	int trylogin = 0;

	/** 学会番号 */
	public static final String SOCIETY_NO = "SOCIETY_NO";
	/**
	 * Society number of the shown entry; only 1, 2 and 3 have a password to check in dialog_pass.
	 */
	private int mSociety_No;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.password);

		//DBからパスワードを取得
		password_1 = getSocietyPassword(1,getString(R.string.PASSWORD_1));
		// The resource strings are the fallbacks; when the list has no rows, the call with index 1
		// also opens the password list screen.
		password_2 = getSocietyPassword(2,getString(R.string.PASSWORD_2));
		password_3 = getSocietyPassword(3,getString(R.string.PASSWORD_3));
		// A password left unset ("") matches no entry, an empty one included.
		if (password_1.length() == 0) password_1 = null;
		if (password_2.length() == 0) password_2 = null;
		if (password_3.length() == 0) password_3 = null;

		//表示ページ番号
		Intent detailIntent = this.getIntent();
		mPageIndex = detailIntent.getIntExtra(INTENT_START_PAGE_INDEX, 0);

		// パラメータデータ
		globalData = detailIntent.getBooleanExtra(INTENT_GLOBAL_DATA, false);

		//講演データを取得
		if ( globalData ) {
			SocietyApplication app = (SocietyApplication) getApplication();
			// The list comes from the application object's popData, and saveLoginStatus hands it
			// on with pushData for DetailActivity.
			mDetailDataArray = (ArrayList<AbstractBasicData>) app.popData();
		} else {
			// This path reads the list from savedInstanceState, which is null on a first launch,
			// so callers that do not set INTENT_GLOBAL_DATA to true are only served after a state
			// restore; without a list the screen closes.
			Bundle bundle = savedInstanceState;
			mDetailDataArray = (bundle == null) ? null : (ArrayList<AbstractBasicData>) bundle.getSerializable("mDetailDataArray");
		}
		// Without a list there is no entry to look up, so the screen closes before any dialog
		// appears.
		if (mDetailDataArray == null) {
			finish();
			return;
		}

		// For example, with mPageIndex 2 the third entry's nSocietyNo, say 2, makes the dialog
		// check the typed text against password_2.
		mSociety_No = mDetailDataArray.get(mPageIndex).nSocietyNo;

		//パスワード入力画面
		dialog_pass();


	}

	//DBに登録されたパスワードを取得、無ければ既定値を返す
	private String getSocietyPassword(int index,String password) {
		// DBが存在する場合
		if (LibraryManager.checkTable(JRCPasswordActivity.this, "tblCommonList")) {
	    	// Reads the rows of common list type 130; with many_society set, the first row's
	    	// mInformation holds comma-separated passwords in society order, and index is 1-based.
	    	ArrayList<CommonListData> sqlData = LibraryManager.selectCommonListAtType(
					JRCPasswordActivity.this,
					130,true);

	    	if ( sqlData.size() > 0) {
				CommonListData detailData = (CommonListData)sqlData.get(0);
				if ( detailData.mInformation != null && detailData.mInformation.length() != 0 ) {
					// When many_society is false, every index gets the whole mInformation string,
					// so all three societies share one password.
					if(this.getResources().getBoolean(R.bool.many_society))
					{
						if ( index == 0 )
							return password;
						else {
			    			// Example: mInformation "a,b,c" with index 2 gives "b", while index 4
			    			// exceeds the 3 parts and falls back to the default.
			    			String societyOrder[] = detailData.mInformation.split(",");
								if( index > societyOrder.length )
									return password;
				    		return societyOrder[index-1];
						}
					}
					else
						return detailData.mInformation;
				}

				// A first row with null or empty information also yields the default.
				return password;
			} else if (index == 1) {
				// パスワード一覧が無い場合は一覧画面へ遷移 (onCreate asks once per society: only the first call opens it)
				Intent intent = new Intent(JRCPasswordActivity.this, CommonListActivity.class);
				intent.putExtra("TITLE", "");
				intent.putExtra("LISTTYPE", 130);
				// The default is still returned, since this branch falls through to the final
				// return.
				startActivityForResult(intent,0);
			}
		} else {
			String message;
			if( (LanguageManager.getLanguage(getBaseContext())) == 0 )
				message = getString(R.string.MESSAGE_SQL_NOFILE);
			else
				message = getString(R.string.MESSAGE_SQL_NOFILE_EN);
			// With no table, each of onCreate's three calls shows this toast and returns its
			// default.
			Toast.makeText(getApplicationContext(), message,	Toast.LENGTH_SHORT).show();
		}
		return password;
	}

	/**
	 * Builds and shows a non-cancelable password dialog; language 0 uses Japanese texts, any other
	 * value English. Each wrong entry calls this method again, so every retry is a new dialog
	 * built from a fresh layout.
	 */
	public void dialog_pass()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog_pass, null);
		final int lang = LanguageManager.getLanguage(getApplicationContext());

		String message2;
		String message3;
		if( lang == 0 ) {
			message2 = "パスワード入力";
			message3 = "ログイン";
		} else {
			message2 = "Password";
			message3 = "Login";
		}

		final EditText editText_ADD_TITLE = (EditText)dialogView.findViewById(R.id.editText_ADD_TITLE);

		if( lang == 0 )
			editText_ADD_TITLE.setHint(R.string.PLACEHOLDER_PASSWORD);
		else
			editText_ADD_TITLE.setHint(R.string.PLACEHOLDER_PASSWORD_EN);

		//フォーカスを設定
		editText_ADD_TITLE.setFocusableInTouchMode(true);

		// setCancelable(false) stops BACK from simply cancelling the dialog, so the key listener
		// below decides what BACK does.
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(message2).setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(message3, new DialogInterface.OnClickListener() {
			// The positive button dismisses its dialog after onClick, so after a wrong password
			// only the new dialog from dialog_pass remains.
			public void onClick(DialogInterface dialog, int which) {

				//テキストボックスを設定
				String str = editText_ADD_TITLE.getText().toString();

				//学会番号ごとのパスワードを照合
				switch (mSociety_No) {
				// Society numbers other than 1, 2 or 3 match no case, so the click only closes the
				// dialog.
				case 1:
					if (str.equals(password_1)) {
						saveLoginStatus("LOGINMODE_1");
					} else {
						if( lang == 0 )
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
						dialog_pass();
					}

					break;
				case 2:
					if (str.equals(password_2)) {
						saveLoginStatus("LOGINMODE_2");
					} else {
						if( lang == 0 )
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
						dialog_pass();
					}
					break;

				case 3:
					if (str.equals(password_3)) {
						saveLoginStatus("LOGINMODE_3");
					} else {
						if( lang == 0 )
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
						dialog_pass();
					}
					break;
				}
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener(){
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    {
		        // BACK falls through to finish() below and closes this screen; ENTER logs in as the
		        // button does (a wrong password asks again). Only the key's release acts, so one
		        // press logs in once.
		        if (event.getAction() != KeyEvent.ACTION_UP) {
		        	// For key-down events only SEARCH is consumed; other keys go on to the
		        	// dialog's normal handling.
		        	return keyCode == KeyEvent.KEYCODE_SEARCH;
		        }
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		        	break;
		        case KeyEvent.KEYCODE_ENTER:
		            //EDITTEXTに設置した値を取得
		            String str = editText_ADD_TITLE.getText().toString();
		    		//     パスワード
		    		switch (mSociety_No) {
		    		case 1:
		        		if (str.equals(password_1)) {
		        			saveLoginStatus("LOGINMODE_1");
		    				} else {
		    					if( lang == 0 )
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
		    					else
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
		    					dialog_pass();
		    				}

		        		break;
		    		case 2:
		    			if (str.equals(password_2)) {
		    				saveLoginStatus("LOGINMODE_2");
		    				} else {
		    					if( lang == 0 )
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
		    					else
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
		    					dialog_pass();
		    				}
		        		break;

		    		case 3:
		    			if (str.equals(password_3)) {
		    				saveLoginStatus("LOGINMODE_3");
		    				} else {
		    					if( lang == 0 )
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR),Toast.LENGTH_LONG).show();
		    					else
		    						Toast.makeText(JRCPasswordActivity.this, getText(R.string.MSG_PASSWORD_ERROR_EN),Toast.LENGTH_LONG).show();
		    					dialog_pass();
		    				}
		    			break;
		    		}
		    		// This dismisses the dialog the key came from; after a wrong password the new
		    		// dialog from dialog_pass is already showing and stays.
		    		dialog.dismiss();
		    		return true;
		        default:
		        	// 検索キーのみ消費、その他のキーは画面を閉じない
		        	return keyCode == KeyEvent.KEYCODE_SEARCH;
		        }
		        // Reached only from the BACK case; returning false leaves the event unconsumed
		        // while the activity is finishing.
		        finish();
		        return false;
		    }
		})
		.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(final DialogInterface dialog) {
		        // Opening the soft keyboard once the dialog is shown lets the user type without
		        // tapping the field first.
		        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        mgr.showSoftInput(editText_ADD_TITLE, 0);
		    }

		});

		dialog.show();
	}

	/**
	 * ログイン状態を保存して詳細画面へ遷移する
	 * @param LOGINMODEString
	 *            保存するログイン状態のキー
	 */
	private void saveLoginStatus(String LOGINMODEString) {
		// Example: a match for society 2 stores LOGINMODE_2 = true in PREFERENCES_FILE and passes
		// the same key with society number 2 to SettingManager.setPassword.
		SharedPreferences prefs = this.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(LOGINMODEString, true);// 第一引数は識別子、第二引数は保存したい値
		// commit() writes synchronously, so the flag is stored before DetailActivity starts; the
		// login is also kept where DetailActivity's own password check reads it.
		edit.commit();
		SettingManager.setPassword(LOGINMODEString, mSociety_No, this);

		trylogin = 1;

		Intent intent = new Intent(this, DetailActivity.class);
		// The page index and the data flag are passed on so DetailActivity opens the same entry; the
		// list popped in onCreate goes back on the stack for it.
		((SocietyApplication) getApplication()).pushData(mDetailDataArray);
		intent.putExtra("INTENT_GLOBAL_DATA", globalData);
		intent.putExtra("INTENT_START_PAGE_INDEX", mPageIndex);
		startActivityForResult(intent,0);
		// finish() removes this screen from the back stack, so going back from DetailActivity does
		// not return to the password prompt.
		finish();

	}
}
