package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.FilterList;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
import jp.draderel.jses.SocietyApplication;

/**
 * Static helpers over the current language's database (LanguageManager.getLanguage chooses the Japanese or the
 * English DatabaseManager of SocietyApplication), the schedule filter state and the server addresses.
 */
public class LibraryManager {

	/** Bookmark sync API base of the society server; the parsers append the API name. */
	private static final String SOCIETY_WEB_SITE = "https://api.conference-app.example/webUpdate/Society/";
	/** Exhibitor file list of a society (the request carries only the date). */
	private static final String EXHIBITOR_URL = "https://api.conference-app.example/webUpdate/Exhibitor/CheckFiles?SocietyID=%d";

	/**
	 * Schedule filter items: 0 = tblItem (presentation type), 1 = tblField (field), 2 = tblUnit (others); an
	 * item's isFilter tells it is selected. Always three lists; filled by isFilterCheck.
	 */
	public static ArrayList<ArrayList<FilterList>> mScheduleFilterDataSource = newFilterDataSource();

	/**
	 * Always returns three empty lists, indexed by filter type 0 to 2. existFilterAtType relies on
	 * that size.
	 */
	private static ArrayList<ArrayList<FilterList>> newFilterDataSource() {
		ArrayList<ArrayList<FilterList>> source = new ArrayList<ArrayList<FilterList>>();
		for (int type = 0; type < 3; type++) {
			source.add(new ArrayList<FilterList>());
		}
		return source;
	}

	/** The current language's manager (null while SocietyApplication has none for the selected society). */
	private static DatabaseManager getDatabase(Context context) {
		SocietyApplication app = (SocietyApplication) context.getApplicationContext();
		if (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) {
			return app.getDatabaseManager();
		}
		return app.getDatabaseManagerEn();
	}

	/**
	 * Tokyo time as yyyy/MM/dd HH:mm:ss, whatever the device's time zone.
	 */
	private static String now() {
		TimeZone timeZoneTokyo = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar calendar = Calendar.getInstance(timeZoneTokyo, Locale.JAPAN);
		return StringConverter.convertDetailStringFromCalendar(calendar);
	}

	/** Whether the table exists in the current conference database; false when the file is missing. */
	public static boolean checkTable(Context context, String tableName) {
		DatabaseManager db = getDatabase(context);
		return db != null && db.checkTable(tableName);
	}

	/** The tblCommonList rows of a list type, in display order (never null). */
	public static ArrayList<CommonListData> selectCommonListAtType(Context context, int listType, boolean flag) {
		DatabaseManager db = getDatabase(context);
		return db == null ? new ArrayList<CommonListData>() : db.selectCommonListAtType(listType, flag);
	}

	public static void updateAbstractBrowseHistory(Context context, int abstractNo) {
		DatabaseManager db = getDatabase(context);
		if (db != null) {
			db.updateAbstractBrowseHistory(abstractNo, now());
		}
	}

	/** Stores the user's like of an abstract (type 0). */
	public static void LikeChange(Context context, int abstractNo, boolean liked, int type) {
		DatabaseManager db = getDatabase(context);
		if (db != null) {
			db.writeLikeAtNo(abstractNo, liked, now(), type);
		}
	}

	/** Whether the bookmarks can be merged with the server: the current user database exists. */
	public static boolean isBookmarkMerge(Context context) {
		DatabaseManager db = getDatabase(context);
		return db != null && db.existUserInfoDataBase();
	}

	/** Every person bookmark of the current user database (never null). */
	public static ArrayList<PersonBookmarkData> bookmarkDatasPerson(Context context) {
		DatabaseManager db = getDatabase(context);
		return db == null ? new ArrayList<PersonBookmarkData>() : db.bookmarkDatasPerson();
	}

	/**
	 * Loads the schedule filter items from the current conference database, keeping the selection of items that
	 * are still there; true when any item is selected. societyNo is the society the caller prepares for.
	 */
	public static boolean isFilterCheck(Context context, int societyNo) {
		// Selections are remembered as "type:no" (type 1, no 5 gives "1:5"). The same number in
		// two lists stays apart, and a selection survives the reload.
		HashSet<String> selected = new HashSet<String>();
		for (ArrayList<FilterList> items : mScheduleFilterDataSource) {
			for (FilterList item : items) {
				if (item.isFilter) {
					selected.add(item.type + ":" + item.no);
				}
			}
		}
		DatabaseManager db = getDatabase(context);
		ArrayList<ArrayList<FilterList>> source = newFilterDataSource();
		boolean any = false;
		// With no database the three lists stay empty and the method returns false, so every
		// previous selection is dropped.
		for (int type = 0; type < 3 && db != null; type++) {
			for (FilterList item : db.selectFilterItems(type)) {
				item.isFilter = selected.contains(item.type + ":" + item.no);
				any |= item.isFilter;
				source.get(type).add(item);
			}
		}
		// The lists are replaced as a whole after loading. A caller still holding the old list
		// object sees no change.
		mScheduleFilterDataSource = source;
		return any;
	}

	/** Whether an item of filter list 0, 1 or 2 is selected. */
	public static boolean existFilterAtType(int type) {
		for (FilterList item : mScheduleFilterDataSource.get(type)) {
			if (item.isFilter) {
				return true;
			}
		}
		return false;
	}

	/** Clears every filter selection. */
	public static void scheduleFilterDataSourceClear(Context context) {
		for (ArrayList<FilterList> items : mScheduleFilterDataSource) {
			for (FilterList item : items) {
				item.isFilter = false;
			}
		}
	}

	/** Base URL (ending in "/") of the bookmark sync API. */
	public static String getSocietyWebSite(Context context) {
		return SOCIETY_WEB_SITE;
	}

	/** URL of the current society's exhibitor file list. */
	public static String getExhibitorUrl(Context context) {
		// Locale.US keeps the society number in ASCII digits whatever the device locale. The
		// number is the current language's society.
		return String.format(Locale.US, EXHIBITOR_URL, SettingManager.getSelectSocietyNo(context));
	}
}
