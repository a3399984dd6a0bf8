package jp.draderel.jses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.telvivio.endoscopic.society.adapter.AbstractRowAdapter;
import jp.co.telvivio.endoscopic.society.adapter.SessionListAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/**
 * セッション一覧. With INTENT_SEARCH_TYPE 11 one session's page: its header (SessionListAdapter, with bookmark,
 * memo and map) above its abstracts, which open the detail page. With another type (7 room, 3 category) the
 * sessions found, each opening its own page.
 */
public class SearchSubListExpandAnimeActivity extends Activity implements SessionListAdapter.OnCustomListener {

	public static final String INTENT_SEARCH_TYPE = "INTENT_SEARCH_TYPE";
	public static final String INTENT_SEARCH_NO = "INTENT_SEARCH_NO";
	/**
	 * This key is read as a string and only for room searches; the number key is read as an int, 0
	 * when absent.
	 */
	public static final String INTENT_SEARCH_ROOMNO = "INTENT_SEARCH_ROOMNO";
	public static final String INTENT_SEARCH_TEXT = "INTENT_SEARCH_TEXT";
	public static final String INTENT_TITLE_TEXT = "INTENT_TITLE_TEXT";
	public static final String INTENT_GLOBAL_DATA = "INTENT_GLOBAL_DATA";

	private int mSearchType;
	private View mHeader;
	private ArrayList<AbstractBasicData> mRows = new ArrayList<AbstractBasicData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		Intent intent = getIntent();
		if (intent.getBooleanExtra(INTENT_GLOBAL_DATA, false)) {
			// the starter's list is not needed here; taking it keeps the shared stack in step
			((SocietyApplication) getApplication()).popData();
		}
		// With no type given, the screen is a session page.
		mSearchType = intent.getIntExtra(INTENT_SEARCH_TYPE, DatabaseManager.SEARCH_SESSION);
		ListView listView = (ListView) findViewById(R.id.search_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views count in position, so they are subtracted to index mRows. The guard
				// keeps a header tap away from get(-1).
				int index = position - ((ListView) parent).getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				AbstractBasicData data = mRows.get(index);
				if (mSearchType == DatabaseManager.SEARCH_SESSION) {
					openDetail(SearchSubListExpandAnimeActivity.this, mRows, index);
				} else {
					openSession(SearchSubListExpandAnimeActivity.this, data);
				}
			}
		});
		updateList();
		String title = intent.getStringExtra(INTENT_TITLE_TEXT);
		// With no title and no rows, the title is set to null.
		if (title == null && mRows.size() > 0) {
			// a room opened from a notification or the sessions-now list comes without a title
			title = (mRows.get(0).mRoomName1 + " " + mRows.get(0).mRoomName2).trim();
		}
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	/** Reads the list again (after a memo or bookmark changed on a page opened from here). */
	private void updateList() {
		Intent intent = getIntent();
		// Room searches key on the string room number; other types key on the int number as text,
		// for example 11 becomes "11".
		String key = (mSearchType == DatabaseManager.SEARCH_ROOM) ? intent.getStringExtra(INTENT_SEARCH_ROOMNO)
				: String.valueOf(intent.getIntExtra(INTENT_SEARCH_NO, 0));
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = db.selectAbstractLikeSearchText(key, mSearchType);

		ListView listView = (ListView) findViewById(R.id.search_listView);
		mRows = new ArrayList<AbstractBasicData>();
		for (ArrayList<AbstractBasicData> session : map.values()) {
			// On a list of sessions, the first row of each session stands for it and no header is
			// built.
			if (mSearchType != DatabaseManager.SEARCH_SESSION) {
				mRows.add(session.get(0));
				continue;
			}
			// Without removing the old header first, a reload would stack a second one above the
			// list.
			if (mHeader != null) {
				listView.removeHeaderView(mHeader);
			}
			// The header comes from the session's first row, which holds the session fields even
			// when the abstract number is 0.
			SessionListAdapter header = new SessionListAdapter(this, R.layout.session_sublist_item, new AbstractBasicData[]{session.get(0)});
			header.setOnCustomListener(this);
			mHeader = header.getView(0, null, listView);
			// Not selectable, so tapping the header does not reach onItemClick; its buttons call
			// back through OnCustomListener.
			listView.addHeaderView(mHeader, null, false);
			for (AbstractBasicData data : session) {
				// a session without abstracts comes as one row with abstract number 0
				if (data.mAbstractNo != 0) {
					mRows.add(data);
				}
			}
		}
		// true for lists of sessions, false for the abstracts of one session page.
		listView.setAdapter(new AbstractRowAdapter(this, mRows, mSearchType != DatabaseManager.SEARCH_SESSION));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 comes back when a memo or bookmark changed, so headers and rows are rebuilt.
		if (resultCode == 10) {
			updateList();
		}
	}

	@Override
	public void onClickMap(AbstractBasicData item) {
		IntentMap.MapMove(this, getApplicationContext(), item);
	}

	@Override
	public void onClickBookmark(AbstractBasicData item) {
		// the adapter stores the bookmark itself
	}

	@Override
	public void onClickMemo(AbstractBasicData item) {
		Intent intent = new Intent(this, MemoEditActivity.class);
		intent.putExtra("NO", item.mSessionNo);
		// 1 with an empty ID marks this as a session memo, not an abstract memo.
		intent.putExtra("SESSIONABSTRUCT", 1);
		intent.putExtra("ID", "");
		intent.putExtra("Title", item.mSessionName);
		// The current memo is read from "SessionSave" + session number, for example SessionSave12,
		// and is "" when none is saved.
		intent.putExtra("Memo", getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).getString("SessionSave" + item.mSessionNo, ""));
		startActivityForResult(intent, 0);
	}

	/** Opens a session's page (type 11), as the author list does. */
	static void openSession(Activity activity, AbstractBasicData session) {
		Intent intent = new Intent(activity, SearchSubListExpandAnimeActivity.class);
		intent.putExtra(INTENT_TITLE_TEXT, session.mSessionName);
		// A session page looks up by INTENT_SEARCH_NO; updateList does not read the search text.
		intent.putExtra(INTENT_SEARCH_TEXT, session.mSessionName);
		intent.putExtra(INTENT_SEARCH_NO, session.mSessionNo);
		intent.putExtra(INTENT_SEARCH_TYPE, DatabaseManager.SEARCH_SESSION);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Opens the detail page on the list at index; while abstract passwords are on (R.bool.isPassword), the data
	 * has them (tblCommonList type 130) and the abstract's society is not logged in, the password screen comes
	 * first and hands the list on.
	 */
	static void openDetail(Activity activity, ArrayList<AbstractBasicData> list, int index) {
		// The user counts as logged in when a non-empty password is stored for the society of the
		// abstract at index.
		boolean login = SettingManager.getPassword(list.get(index).nSocietyNo, activity).length() > 0;
		// The common-list query runs only when passwords are on and the user is not logged in.
		boolean password = activity.getResources().getBoolean(R.bool.isPassword) && !login
				&& LibraryManager.selectCommonListAtType(activity, 130, true).size() > 0;
		((SocietyApplication) activity.getApplication()).pushData(list);
		Intent intent = new Intent(activity, password ? JRCPasswordActivity.class : DetailActivity.class);
		intent.putExtra("INTENT_GLOBAL_DATA", true);
		// index is into the list handed over, not a list view position.
		intent.putExtra("INTENT_START_PAGE_INDEX", index);
		activity.startActivityForResult(intent, 0);
	}
}
