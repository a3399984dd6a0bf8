package jp.co.telvivio.endoscopic.society.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

/**
 * The Japanese conference's databases: the downloaded conference file (read-only, opened for each query so a
 * download that replaces it is seen), the downloaded exhibitor file (read-only), and the user file
 * JamsUserData_<no>.sql that the app writes (bookmarks, memos, likes, person bookmarks, browse history,
 * calendar links, news). DatabaseManagerEn is the same for the English conference.
 */
public class DatabaseManager {

	/** User database file name of the society looked up last (set by SocietyApplication). */
	public static String dUserInfoDataBaseName;

	/** Search codes of selectAbstractLikeSearchText. */
	public static final int SEARCH_TEXT = 0;		// words in session/abstract names, ids and keywords ("" = all)
	public static final int SEARCH_NOW = 1;			// sessions running at the time "yyyy/MM/dd HH:mm:ss"
	public static final int SEARCH_DATE = 2;		// sessions of the day "yyyy/MM/dd"
	public static final int SEARCH_CATEGORY = 3;	// sessions of the category number
	public static final int SEARCH_KEYWORD = 5;		// abstracts with the keyword
	public static final int SEARCH_BOOKMARK = 6;	// sessions bookmarked or holding a bookmarked abstract
	public static final int SEARCH_ROOM = 7;		// sessions in the room number
	public static final int SEARCH_SESSION = 11;	// the session number
	public static final int SEARCH_ABSTRACT = 99;	// the abstract numbers (comma list)

	/**
	 * The LEFT JOINs keep sessions that lack abstracts, a room or a category; their missing
	 * columns read as "" or 0. IFNULL supplies "#FFFFFF" so the row adapter's "#" check holds.
	 */
	private static final String ABSTRACT_SELECT = "SELECT s.SessionNo, s.SocietyNo, s.SessionName, s.SubSessionName,"
			+ " s.StartDate, s.EndDate, s.RoomNo, s.HostNo, s.PostName, s.Cosponsorship, s.HostGreetingTitle, s.HostGreeting,"
			+ " IFNULL(c.CategoryColor, '#FFFFFF') AS CategoryColor, r.RoomName, r.RoomName2, r.InvalidMap,"
			+ " a.AbstractNo, a.AbstractID, a.AbstractTitle, a.Abstract, a.AbstractImage, a.AbstractURL,"
			+ " a.Keyword1, a.Keyword2, a.Keyword3, a.StartTime, a.EndTime, a.PresenterNo, a.PresenterFlg,"
			+ " a.AuthorNo, a.AuthorFlg, a.CommentatorNo, a.CommentatorFlag"
			+ " FROM tblSession s LEFT JOIN tblAbstract a ON a.SessionNo = s.SessionNo"
			+ " LEFT JOIN tblRoom r ON r.RoomNo = s.RoomNo LEFT JOIN tblCategory c ON c.CategoryNo = s.CategoryNo";
	/**
	 * A session's rows come out together, since its time and room are shared, and the grouping by
	 * session number relies on this.
	 */
	private static final String ABSTRACT_ORDER = " ORDER BY s.StartDate, r.SortNo, s.SessionNo, a.SortNo, a.AbstractNo";

	protected final Context mContext;
	protected final String mFileName;
	protected final int mSocietyNo;
	protected final int mLanguage;

	/**
	 * Uses LANGUAGE_JP, which selects the Japanese user and exhibitor files.
	 */
	public DatabaseManager(Context context, String fileName, int societyNo) {
		this(context, fileName, societyNo, LanguageManager.LANGUAGE_JP);
	}

	protected DatabaseManager(Context context, String fileName, int societyNo, int language) {
		mContext = context;
		mFileName = fileName;
		mSocietyNo = societyNo;
		mLanguage = language;
	}

	// ---------------------------------------------------------------- files

	private File conferenceFile() {
		// The folder name is joined without a separator, so it has to end with one.
		return new File(FileManager.getSocietyDownloadDirName(mContext) + mFileName);
	}

	private File exhibitorFile() {
		return new File(FileManager.getSocietyDownloadDirName(mContext) + FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, mLanguage));
	}

	private File userFile() {
		// Locale.US keeps the digits ASCII on any device: society 12 gives "JamsUserData_12.sql"
		// or "JamsUserData_en_12.sql".
		String format = (mLanguage == LanguageManager.LANGUAGE_JP) ? "JamsUserData_%d.sql" : "JamsUserData_en_%d.sql";
		return new File(FileManager.getSocietyDownloadDirName(mContext) + String.format(Locale.US, format, mSocietyNo));
	}

	/** The downloaded file read-only, or null when it is missing or not a database. */
	private static SQLiteDatabase openReadOnly(File file) {
		if (!file.exists()) {
			return null;
		}
		// A corrupt file or one that is not a database throws a RuntimeException. That case is
		// treated like a missing file.
		try {
			return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private SQLiteDatabase openUser() {
		// Creates the file when missing, so any read of a user table makes existUserInfoDataBase
		// true.
		return SQLiteDatabase.openOrCreateDatabase(userFile(), null);
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A column that is absent from the query or NULL reads as "", so one reader serves SELECT
		// * on tables of different shapes.
		return (i < 0 || c.isNull(i)) ? "" : c.getString(i);
	}

	private static int num(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// Likewise, an absent or NULL column reads as 0.
		return (i < 0 || c.isNull(i)) ? 0 : c.getInt(i);
	}

	/**
	 * Each value goes through String.valueOf: args(12, 0) is {"12", "0"}. SQLite compares such
	 * text as a number with columns of INTEGER affinity.
	 */
	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	/** Creates the user database and its tables when they are missing. */
	public synchronized void createUserInfoDataBaseIfNeeds() {
		// IF NOT EXISTS makes repeat calls harmless, but tables already present are never altered.
		// synchronized only orders calls on this instance.
		SQLiteDatabase db = openUser();
		try {
			// The (No, Type) key allows one row per item and type, which upsert relies on.
			db.execSQL("CREATE TABLE IF NOT EXISTS tblBookmark (No INTEGER NOT NULL, Type INTEGER NOT NULL,"
					+ " IsBookmarked INTEGER NOT NULL DEFAULT 0, Memo TEXT NOT NULL DEFAULT '', datUpdate TEXT, PRIMARY KEY (No, Type))");
			db.execSQL("CREATE TABLE IF NOT EXISTS tblPersonBookmark (PersonName TEXT PRIMARY KEY,"
					+ " IsBookmarked INTEGER NOT NULL DEFAULT 0, Memo TEXT NOT NULL DEFAULT '', datUpdate TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tblLike (No INTEGER NOT NULL, Type INTEGER NOT NULL,"
					+ " IsLiked INTEGER NOT NULL DEFAULT 0, datUpdate TEXT, PRIMARY KEY (No, Type))");
			db.execSQL("CREATE TABLE IF NOT EXISTS tblBrowseHistory (AbstractNo INTEGER PRIMARY KEY, datBrowse TEXT)");
			// CalendarID is part of the key, so one bookmark can hold links to several calendars
			// at once. It defaults to ''.
			db.execSQL("CREATE TABLE IF NOT EXISTS tblSyncSchedule (Bookmark_No INTEGER NOT NULL, BookmarkType INTEGER NOT NULL,"
					+ " SyncID TEXT, CalendarID TEXT NOT NULL DEFAULT '', PRIMARY KEY (Bookmark_No, BookmarkType, CalendarID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS tblMySchedule (No INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,"
					+ " StartDate TEXT, EndDate TEXT, RoomNo INTEGER, RoomName TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tblInformation (InfoNo INTEGER PRIMARY KEY, Title TEXT, Text TEXT,"
					+ " datUpdate TEXT, IsRead INTEGER NOT NULL DEFAULT 0)");
		} finally {
			db.close();
		}
	}

	/** The databases folder; with true the prefix of this society's downloaded resource files ("<no>_" / "<no>_en_"). */
	public String GetUserInfoDatabaseFolderPath(boolean resourcePrefix) {
		String folder = FileManager.getSocietyDownloadDirName(mContext);
		if (!resourcePrefix) {
			return folder;
		}
		// Society 12 gives "<folder>12_" in Japanese and "<folder>12_en_" otherwise.
		return folder + String.format(Locale.US, (mLanguage == LanguageManager.LANGUAGE_JP) ? "%d_" : "%d_en_", mSocietyNo);
	}

	// ---------------------------------------------------------------- conference database

	/** Whether the table exists in the conference database (false when the file is missing). */
	public boolean checkTable(String tableName) {
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return false;
		}
		// The table name is bound as a parameter, not spliced into the SQL.
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", args(tableName))) {
			return c.moveToFirst();
		} catch (RuntimeException e) {
			return false;
		} finally {
			db.close();
		}
	}

	/** tblCommonList rows of one type in display order (the flag is always true at the callers and changes nothing). */
	public ArrayList<CommonListData> selectCommonListAtType(int listType, boolean flag) {
		ArrayList<CommonListData> list = new ArrayList<CommonListData>();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return list;
		}
		// rowid breaks SortNo ties so equal entries keep their file order.
		try (Cursor c = db.rawQuery("SELECT * FROM tblCommonList WHERE ListType=? ORDER BY SortNo, rowid", args(listType))) {
			while (c.moveToNext()) {
				CommonListData data = new CommonListData();
				data.mListTitle = str(c, "ListTitle");
				data.mContentsType = str(c, "ContentsType");
				data.mInformation = str(c, "Information");
				data.mImageName = str(c, "ImageName");
				list.add(data);
			}
		} catch (RuntimeException e) {
			// no such table: no rows
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Sessions with their abstracts, keyed by session number in display order (by time, room, session, abstract);
	 * each value holds the session's abstract rows (one row with mAbstractNo 0 for a session without abstracts).
	 * See the SEARCH_ codes for what text means; SEARCH_TEXT (the program search, which shows and clears the filter)
	 * keeps only the sessions that match the filter items selected in LibraryManager.mScheduleFilterDataSource.
	 */
	public LinkedHashMap<Integer, ArrayList<AbstractBasicData>> selectAbstractLikeSearchText(String text, int searchType) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		switch (searchType) {
		case SEARCH_TEXT:
			// Splits on ASCII and full-width (U+3000) spaces. Empty text adds no condition and so
			// returns every row.
			for (String word : text.trim().split("[ \u3000]+")) {
				if (word.length() == 0) {
					continue;
				}
				where.append(" AND (s.SessionName LIKE ? OR s.SubSessionName LIKE ? OR a.AbstractID LIKE ? OR a.AbstractTitle LIKE ?"
						+ " OR a.Keyword1 LIKE ? OR a.Keyword2 LIKE ? OR a.Keyword3 LIKE ?)");
				// Each word must appear in one of the seven columns: "ab cd" adds two groups and
				// 14 parameters. SQLite's LIKE ignores case only for ASCII letters.
				for (int i = 0; i < 7; i++) {
					params.add("%" + word + "%");
				}
			}
			break;
		case SEARCH_NOW:
			where.append(" AND s.StartDate <= ? AND s.EndDate > ?");
			// This is a text comparison, which follows time order only for zero-padded "yyyy/MM/dd
			// HH:mm:ss" like the columns. A session runs from its start up to, but not including,
			// its end.
			params.add(text);
			params.add(text);
			break;
		case SEARCH_DATE:
			where.append(" AND substr(s.StartDate, 1, 10) = substr(?, 1, 10)");
			// Compares the first ten characters, "yyyy/MM/dd".
			params.add(text);
			break;
		case SEARCH_CATEGORY:
			where.append(" AND s.CategoryNo = ?");
			params.add(text);
			break;
		case SEARCH_KEYWORD:
			where.append(" AND (a.Keyword1 = ? OR a.Keyword2 = ? OR a.Keyword3 = ?)");
			params.add(text);
			params.add(text);
			params.add(text);
			break;
		case SEARCH_ROOM:
			where.append(" AND s.RoomNo = ?");
			params.add(text.trim());
			break;
		case SEARCH_SESSION:
			where.append(" AND s.SessionNo = ?");
			params.add(text.trim());
			break;
		// An empty list gives "IN ()", which SQLite accepts and which matches nothing.
		case SEARCH_ABSTRACT:
			where.append(" AND a.AbstractNo IN (").append(placeholders(text, params)).append(")");
			break;
		// SEARCH_BOOKMARK and unknown codes add no condition; bookmarks are filtered after
		// reading.
		default:
			break;
		}
		// The filter lists apply to the program search only.
		if (searchType == SEARCH_TEXT) {
			appendFilter(where, params, 0, "s.ItemNo");
			appendFilter(where, params, 1, "s.FieldNo");
			appendFilter(where, params, 2, "s.UnitNo");
		}

		// Every fragment starts with " AND", and those four characters are cut: " AND s.RoomNo =
		// ?" becomes " WHERE s.RoomNo = ?".
		ArrayList<AbstractBasicData> rows = selectAbstracts(where.length() == 0 ? "" : " WHERE" + where.substring(4), params);
		// The LinkedHashMap keeps the sessions in the query's order.
		LinkedHashMap<Integer, ArrayList<AbstractBasicData>> map = new LinkedHashMap<Integer, ArrayList<AbstractBasicData>>();
		for (AbstractBasicData data : rows) {
			ArrayList<AbstractBasicData> group = map.get(data.mSessionNo);
			if (group == null) {
				group = new ArrayList<AbstractBasicData>();
				map.put(data.mSessionNo, group);
			}
			group.add(data);
		}
		if (searchType == SEARCH_BOOKMARK) {
			// Keys are collected first, because removing while iterating keySet would throw
			// ConcurrentModificationException.
			ArrayList<Integer> drop = new ArrayList<Integer>();
			for (Integer key : map.keySet()) {
				boolean bookmarked = false;
				for (AbstractBasicData data : map.get(key)) {
					// A session stays when it or any of its abstracts is bookmarked.
					bookmarked |= data.mIsSessionBookmarked || data.mIsBookmarked;
				}
				if (!bookmarked) {
					drop.add(key);
				}
			}
			for (Integer key : drop) {
				map.remove(key);
			}
		}
		return map;
	}

	/** "?,?,..." for each number of a comma list, the numbers added to params. */
	private static String placeholders(String csv, ArrayList<String> params) {
		StringBuilder marks = new StringBuilder();
		// "3, 5,,8" gives "?,?,?" and the parameters 3, 5 and 8; blank items are skipped.
		for (String no : csv.split(",")) {
			if (no.trim().length() == 0) {
				continue;
			}
			marks.append(marks.length() == 0 ? "?" : ",?");
			params.add(no.trim());
		}
		return marks.toString();
	}

	private static void appendFilter(StringBuilder where, ArrayList<String> params, int type, String column) {
		// Read at query time, so the current filter choices apply at the next search.
		List<ArrayList<FilterList>> source = LibraryManager.mScheduleFilterDataSource;
		if (source == null || source.size() <= type) {
			return;
		}
		StringBuilder marks = new StringBuilder();
		for (FilterList item : source.get(type)) {
			if (item.isFilter) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				params.add(String.valueOf(item.no));
			}
		}
		// With nothing selected, the list adds no condition instead of matching nothing.
		if (marks.length() > 0) {
			where.append(" AND ").append(column).append(" IN (").append(marks).append(")");
		}
	}

	/** Rows of the session/abstract join with the user's flags; where starts with " WHERE" or is "". */
	private ArrayList<AbstractBasicData> selectAbstracts(String where, List<String> params) {
		ArrayList<AbstractBasicData> list = new ArrayList<AbstractBasicData>();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return list;
		}
		// The conference file is closed before the user file is opened for the flags.
		try (Cursor c = db.rawQuery(ABSTRACT_SELECT + where + ABSTRACT_ORDER, params.toArray(new String[0]))) {
			while (c.moveToNext()) {
				list.add(readAbstract(c));
			}
		} catch (RuntimeException e) {
			// no such table: no rows
		} finally {
			db.close();
		}
		// Skips the user database when there are no rows.
		if (list.size() > 0) {
			// Each set opens and closes the user file separately.
			HashSet<Integer> abstracts = selectNos("SELECT No FROM tblBookmark WHERE Type=0 AND IsBookmarked=1");
			HashSet<Integer> sessions = selectNos("SELECT No FROM tblBookmark WHERE Type=1 AND IsBookmarked=1");
			HashSet<Integer> likes = selectNos("SELECT No FROM tblLike WHERE Type=0 AND IsLiked=1");
			for (AbstractBasicData data : list) {
				data.mIsBookmarked = abstracts.contains(data.mAbstractNo);
				data.mIsSessionBookmarked = sessions.contains(data.mSessionNo);
				data.nIsLiked = likes.contains(data.mAbstractNo);
			}
		}
		return list;
	}

	private static AbstractBasicData readAbstract(Cursor c) {
		AbstractBasicData data = new AbstractBasicData();
		data.mSessionNo = num(c, "SessionNo");
		data.nSocietyNo = num(c, "SocietyNo");
		data.mSessionName = str(c, "SessionName");
		data.mSubSessionName = str(c, "SubSessionName");
		data.mStartDate = str(c, "StartDate");
		data.mEndDate = str(c, "EndDate");
		data.mRoomNo = num(c, "RoomNo");
		data.mHostNo = str(c, "HostNo");
		data.mPostName = str(c, "PostName");
		data.mCosponsorship = str(c, "Cosponsorship");
		data.mHostGreetingTitle = str(c, "HostGreetingTitle");
		data.mHostGreeting = str(c, "HostGreeting");
		data.mCategoryColor = str(c, "CategoryColor");
		data.mRoomName1 = str(c, "RoomName");
		data.mRoomName2 = str(c, "RoomName2");
		data.mRoomInvalidMap = num(c, "InvalidMap");
		data.mAbstractNo = num(c, "AbstractNo");
		data.mAbstractID = str(c, "AbstractID");
		data.mAbstractTitle = str(c, "AbstractTitle");
		data.mAbstract = str(c, "Abstract");
		data.mAbstractImage = str(c, "AbstractImage");
		data.mAbstractURL = str(c, "AbstractURL");
		data.mAbstractKeyword1 = str(c, "Keyword1");
		data.mAbstractKeyword2 = str(c, "Keyword2");
		data.mAbstractKeyword3 = str(c, "Keyword3");
		// the screens cut the date and time out of these unguarded: a session's own times stand in
		data.mAbstractStartTime = str(c, "StartTime").length() > 0 ? str(c, "StartTime") : data.mStartDate;
		data.mAbstractEndTime = str(c, "EndTime").length() > 0 ? str(c, "EndTime") : data.mEndDate;
		data.mPresenterNo = str(c, "PresenterNo");
		data.mPresenterFlg = str(c, "PresenterFlg");
		data.mAuthorNo = str(c, "AuthorNo");
		data.mAuthorFlg = str(c, "AuthorFlg");
		data.mCommentatorNo = str(c, "CommentatorNo");
		data.mCommentatorFlag = str(c, "CommentatorFlag");
		return data;
	}

	/** One PersonInfo per number of the comma list, in its order (a number not in the database gives an empty name). */
	public ArrayList<PersonInfo> selectPersonAtPersonNoList(String personNoList) {
		ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		try {
			for (String no : personNoList.split(",")) {
				no = no.trim();
				if (no.length() == 0) {
					continue;
				}
				// One open serves every number; a missing file gives placeholders for all of them.
				ArrayList<PersonInfo> found = (db == null) ? new ArrayList<PersonInfo>() : selectPersons(db, "SELECT * FROM tblPerson WHERE PersonNo=?", no);
				// A placeholder holding only the number keeps the output aligned with the input
				// list. When a number has several rows, only the first is used.
				if (found.size() == 0) {
					PersonInfo info = new PersonInfo();
					info.mPersonNo = no;
					list.add(info);
				} else {
					list.add(found.get(0));
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/** Every person row of that name (one name may have several numbers). */
	public ArrayList<PersonInfo> selectPersonAtPersonName(String personName) {
		return selectPersons("SELECT * FROM tblPerson WHERE PersonName=? ORDER BY PersonNo", personName);
	}

	/** The chairs: persons named in a session's HostNo, by reading (kana) and name. */
	public ArrayList<PersonInfo> selectHostPersonList() {
		// Wrapping HostNo in commas, with spaces removed, makes only whole numbers match: "3, 12"
		// becomes ",3,12,", which matches "%,12,%" but not "%,1,%".
		return selectPersons("SELECT p.* FROM tblPerson p WHERE EXISTS (SELECT 1 FROM tblSession s"
				+ " WHERE ',' || REPLACE(s.HostNo, ' ', '') || ',' LIKE '%,' || p.PersonNo || ',%')"
				+ " ORDER BY p.PersonKana, p.PersonName, p.PersonNo");
	}

	private ArrayList<PersonInfo> selectPersons(String sql, String... params) {
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return new ArrayList<PersonInfo>();
		}
		try {
			return selectPersons(db, sql, params);
		} finally {
			db.close();
		}
	}

	private static ArrayList<PersonInfo> selectPersons(SQLiteDatabase db, String sql, String... params) {
		ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
		try (Cursor c = db.rawQuery(sql, params)) {
			while (c.moveToNext()) {
				PersonInfo info = new PersonInfo();
				info.mPersonNo = str(c, "PersonNo");
				info.mPersonName = str(c, "PersonName");
				info.mPersonAttending = str(c, "PersonAttending");
				list.add(info);
			}
		} catch (RuntimeException e) {
			// no such table: no rows
		}
		return list;
	}

	/**
	 * The rows in which one of the persons has the role (0 chair, 1 presenter, 2 author, 3 commentator), in time
	 * order; a chair's session comes with all its abstract rows.
	 */
	public ArrayList<AbstractBasicData> selectAbstractAtPersonSchedule(ArrayList<PersonInfo> persons, int role) {
		String[] columns = {"s.HostNo", "a.PresenterNo", "a.AuthorNo", "a.CommentatorNo"};
		// A null or empty list, or an unknown role, gives no rows rather than every row.
		if (persons == null || persons.size() == 0 || role < 0 || role >= columns.length) {
			return new ArrayList<AbstractBasicData>();
		}
		StringBuilder where = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		for (PersonInfo person : persons) {
			where.append(where.length() == 0 ? " WHERE (" : " OR ");
			where.append("',' || REPLACE(").append(columns[role]).append(", ' ', '') || ',' LIKE ?");
			// The same comma wrapping as selectHostPersonList; the persons are ORed inside one
			// bracket.
			params.add("%," + person.mPersonNo + ",%");
		}
		where.append(")");
		// HostNo is a session column, so a chair matches every abstract row of the session.
		return selectAbstracts(where.toString(), params);
	}

	/** The conference settings: always one element (empty values when the file or row is missing). */
	public ArrayList<AppSettingInfo> selectAppSettingInfoData() {
		AppSettingInfo info = new AppSettingInfo();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db != null) {
			try {
				// A missing tblAppSetting throws before tblPresident is read, which leaves the
				// lists empty.
				try (Cursor c = db.rawQuery("SELECT * FROM tblAppSetting LIMIT 1", null)) {
					if (c.moveToFirst()) {
						info.mConferenceStartDate = str(c, "ConferenceStartDate");
						info.mConferenceEndDate = str(c, "ConferenceEndDate");
						info.mStartTimeHourOfDay = str(c, "StartTimeHourOfDay");
						info.mEndTimeHourOfDay = str(c, "EndTimeHourOfDay");
						info.conferenceDayCount = num(c, "ConferenceDayCount");
					}
				}
				try (Cursor c = db.rawQuery("SELECT * FROM tblPresident ORDER BY SortNo", null)) {
					// Each row adds to all four lists, so they stay the same length.
					while (c.moveToNext()) {
						info.mPresidentCnvNames.add(str(c, "CnvName"));
						info.mPresidentProfiles.add(str(c, "Profile"));
						info.mGreetingTexts.add(str(c, "GreetingText"));
						info.mPresidentBtnTitles.add(str(c, "BtnTitle"));
					}
				}
			} catch (RuntimeException e) {
				// no such table: the values read so far
			} finally {
				db.close();
			}
		}
		ArrayList<AppSettingInfo> list = new ArrayList<AppSettingInfo>();
		list.add(info);
		return list;
	}

	/** The session categories in display order. */
	public ArrayList<CategoryInfo> selectCategoryList() {
		return selectCategories(conferenceFile(), "SELECT * FROM tblCategory ORDER BY SortNo, CategoryNo");
	}

	/** The items of filter list 0 (tblItem), 1 (tblField) or 2 (tblUnit), none selected. */
	public ArrayList<FilterList> selectFilterItems(int type) {
		String[] tables = {"Item", "Field", "Unit"};
		ArrayList<FilterList> list = new ArrayList<FilterList>();
		// An unknown type gives an empty list without opening the file.
		SQLiteDatabase db = (type < 0 || type >= tables.length) ? null : openReadOnly(conferenceFile());
		if (db == null) {
			return list;
		}
		String t = tables[type];
		// The table name comes from the fixed array, never from the caller: type 1 reads "SELECT
		// FieldNo AS No, FieldName AS Name FROM tblField ORDER BY SortNo, FieldNo".
		try (Cursor c = db.rawQuery("SELECT " + t + "No AS No, " + t + "Name AS Name FROM tbl" + t + " ORDER BY SortNo, " + t + "No", null)) {
			while (c.moveToNext()) {
				FilterList item = new FilterList();
				item.type = type;
				item.no = num(c, "No");
				item.name = str(c, "Name");
				list.add(item);
			}
		} catch (RuntimeException e) {
			// no such table: no items
		} finally {
			db.close();
		}
		return list;
	}

	/** The room (number and names) by room number, never null. */
	public Room selectRoomInfoAtRoomNo(int roomNo) {
		// A room that is not found keeps its number, with "" names.
		Room room = new Room();
		room.mRoomNo = roomNo;
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return room;
		}
		try (Cursor c = db.rawQuery("SELECT * FROM tblRoom WHERE RoomNo=?", args(roomNo))) {
			if (c.moveToFirst()) {
				room.mRoomName = str(c, "RoomName");
				room.mRoomName2 = str(c, "RoomName2");
			}
		} catch (RuntimeException e) {
			// no such table
		} finally {
			db.close();
		}
		return room;
	}

	/** The room with its point on the venue map (tblRoomPoint), or null when it has none. */
	public Room selectRoomPoint(int roomNo) {
		Room room = null;
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return null;
		}
		// With the LEFT JOIN, a point whose room is missing is still returned, with "" names.
		try (Cursor c = db.rawQuery("SELECT p.*, r.RoomName, r.RoomName2 FROM tblRoomPoint p LEFT JOIN tblRoom r ON r.RoomNo = p.RoomNo"
				+ " WHERE p.RoomNo=?", args(roomNo))) {
			if (c.moveToFirst()) {
				room = new Room();
				room.mRoomNo = roomNo;
				room.mRoomName = str(c, "RoomName");
				room.mRoomName2 = str(c, "RoomName2");
				room.mMapImage = str(c, "MapImage");
				room.mPointX = num(c, "PointX");
				room.mPointY = num(c, "PointY");
			}
		} catch (RuntimeException e) {
			// no such table
		} finally {
			db.close();
		}
		return room;
	}

	/** The beacons' UUIDs, each once, upper case. */
	public ArrayList<String> selectProxyUUIDList() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return list;
		}
		// UPPER before DISTINCT merges UUIDs that differ only in case.
		try (Cursor c = db.rawQuery("SELECT DISTINCT UPPER(UUID) AS UUID FROM tblBeacon", null)) {
			while (c.moveToNext()) {
				list.add(str(c, "UUID"));
			}
		} catch (RuntimeException e) {
			// no such table
		} finally {
			db.close();
		}
		return list;
	}

	public int selectMaxRangeAtBeaconData() {
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return 0;
		}
		try (Cursor c = db.rawQuery("SELECT MAX(Range) AS Range FROM tblBeacon", null)) {
			// MAX over no rows is NULL, which reads as 0.
			return c.moveToFirst() ? num(c, "Range") : 0;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			db.close();
		}
	}

	public ArrayList<BeaconInfo> selectBeaconAllData() {
		ArrayList<BeaconInfo> list = new ArrayList<BeaconInfo>();
		SQLiteDatabase db = openReadOnly(conferenceFile());
		if (db == null) {
			return list;
		}
		try (Cursor c = db.rawQuery("SELECT * FROM tblBeacon", null)) {
			while (c.moveToNext()) {
				BeaconInfo info = new BeaconInfo();
				// Locale.US keeps the case mapping independent of the device locale, matching the
				// UPPER in selectProxyUUIDList.
				info.mUUID = str(c, "UUID").toUpperCase(Locale.US);
				info.major = num(c, "Major");
				info.minor = num(c, "Minor");
				info.range = num(c, "Range");
				list.add(info);
			}
		} catch (RuntimeException e) {
			// no such table
		} finally {
			db.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- exhibitor database

	/**
	 * Exhibitors of a category (0 = all) matching every term (name, reading, booth or text). order 1: by section
	 * and reading, keyed by section number; order 2: newest update first, under key 0. bookmark: no exhibitor
	 * bookmarks exist (every caller passes false).
	 */
	public LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> selectExhibitorData(int categoryType, ArrayList<String> terms, boolean bookmark, int order) {
		LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> map = new LinkedHashMap<Integer, ArrayList<ExhibitorInfo>>();
		SQLiteDatabase db = openReadOnly(exhibitorFile());
		if (db == null) {
			return map;
		}
		// WHERE 1=1 lets every condition start with AND.
		StringBuilder sql = new StringBuilder("SELECT e.*, IFNULL(k.CategoryName, '') AS CategoryName FROM tblExhibitor e"
				+ " LEFT JOIN tblExhibitorCategory k ON k.CategoryNo = e.CategoryNo WHERE 1=1");
		ArrayList<String> params = new ArrayList<String>();
		if (categoryType != 0) {
			sql.append(" AND e.CategoryNo=?");
			params.add(String.valueOf(categoryType));
		}
		if (terms != null) {
			// Every term must match one of the four columns; null terms mean no text filter.
			for (String term : terms) {
				sql.append(" AND (e.ExhibitorName LIKE ? OR e.ExhibitorKana LIKE ? OR e.BoothNo LIKE ? OR e.ExhibitorText LIKE ?)");
				for (int i = 0; i < 4; i++) {
					params.add("%" + term + "%");
				}
			}
		}
		// Any order other than 2 sorts by section, so each section's rows come out together for
		// the grouping below.
		sql.append(order == 2 ? " ORDER BY e.datUpdate DESC, e.ExhibitorNo" : " ORDER BY e.SectionNo, e.ExhibitorKana, e.ExhibitorNo");
		try (Cursor c = db.rawQuery(sql.toString(), params.toArray(new String[0]))) {
			while (c.moveToNext()) {
				ExhibitorInfo info = new ExhibitorInfo();
				info.mExhibitorName = str(c, "ExhibitorName");
				info.mSectionNo = num(c, "SectionNo");
				info.mSectionName = str(c, "SectionName");
				info.mCategoryNo = num(c, "CategoryNo");
				info.mCategoryName = str(c, "CategoryName");
				info.mBoothNo = str(c, "BoothNo");
				info.mExhibitorText = str(c, "ExhibitorText");
				info.mExhibitorURL = str(c, "ExhibitorURL");
				info.mExhibitorLogo = str(c, "ExhibitorLogo");
				// Order 2 puts all rows in one group so the update order is kept.
				int key = (order == 2) ? 0 : info.mSectionNo;
				if (!map.containsKey(key)) {
					map.put(key, new ArrayList<ExhibitorInfo>());
				}
				map.get(key).add(info);
			}
		} catch (RuntimeException e) {
			// no such table: no rows
		} finally {
			db.close();
		}
		return map;
	}

	/** The exhibitor categories in display order (empty when the exhibitor file is missing). */
	public ArrayList<CategoryInfo> selectExhibitorCategoryList() {
		return selectCategories(exhibitorFile(), "SELECT * FROM tblExhibitorCategory ORDER BY SortNo, CategoryNo");
	}

	/**
	 * Shared by both files; a table without CategoryColor gives "".
	 */
	private static ArrayList<CategoryInfo> selectCategories(File file, String sql) {
		ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
		SQLiteDatabase db = openReadOnly(file);
		if (db == null) {
			return list;
		}
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				CategoryInfo info = new CategoryInfo();
				info.mCategoryNo = num(c, "CategoryNo");
				info.mCategoryName = str(c, "CategoryName");
				info.mCategoryColor = str(c, "CategoryColor");
				list.add(info);
			}
		} catch (RuntimeException e) {
			// no such table
		} finally {
			db.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- user database

	private synchronized HashSet<Integer> selectNos(String sql) {
		HashSet<Integer> set = new HashSet<Integer>();
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				// The first selected column, read as an integer.
				set.add(c.getInt(0));
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return set;
	}

	/** Updates the row of the key or inserts the values (with the key) when there is none. */
	private synchronized void upsert(String table, ContentValues values, String where, String[] whereArgs, ContentValues key) {
		// The update and the insert run under this instance's lock, so two calls on it cannot both
		// find no row and both insert.
		SQLiteDatabase db = openUser();
		try {
			// Updating first leaves columns not in values, such as the memo or the bookmark,
			// untouched. An insert takes the table defaults for the rest.
			if (db.update(table, values, where, whereArgs) == 0) {
				// putAll changes the caller's values, so each call builds its own.
				values.putAll(key);
				db.insert(table, null, values);
			}
		} finally {
			db.close();
		}
	}

	private synchronized String selectUserString(String sql, String... params) {
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery(sql, params)) {
			// No row or a NULL value gives "".
			return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : "";
		} catch (RuntimeException e) {
			return "";
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the bookmark of an abstract (type 0) or session (type 1) and its update time. The memo argument is not
	 * stored: the callers pass a placeholder ("" or "ABC"), and memos are written by writeMemoAtNo.
	 */
	public void writeBookmarkAtNo(int no, boolean isBookmarked, String memo, String dateTime, int type) {
		ContentValues values = new ContentValues();
		values.put("IsBookmarked", isBookmarked ? 1 : 0);
		values.put("datUpdate", dateTime);
		upsert("tblBookmark", values, "No=? AND Type=?", args(no, type), key(no, type));
	}

	/** Sets the memo of an abstract (type 0) or session (type 1) and its update time. */
	public void writeMemoAtNo(int no, String memo, String dateTime, int type) {
		ContentValues values = new ContentValues();
		values.put("Memo", memo);
		values.put("datUpdate", dateTime);
		upsert("tblBookmark", values, "No=? AND Type=?", args(no, type), key(no, type));
	}

	private static ContentValues key(int no, int type) {
		ContentValues key = new ContentValues();
		key.put("No", no);
		key.put("Type", type);
		return key;
	}

	/** The memo of an abstract (type 0) or session (type 1), "" when none. */
	public String selectMemo(int no, int type) {
		return selectUserString("SELECT Memo FROM tblBookmark WHERE No=? AND Type=?", args(no, type));
	}

	/** Every bookmark row of the type (also those turned off, which still carry their memo and time). */
	public synchronized ArrayList<BookmarkData> bookmarkDatasWithType(int type) {
		ArrayList<BookmarkData> list = new ArrayList<BookmarkData>();
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery("SELECT * FROM tblBookmark WHERE Type=? ORDER BY No", args(type))) {
			while (c.moveToNext()) {
				BookmarkData data = new BookmarkData();
				data.no = num(c, "No");
				data.turnOn = num(c, "IsBookmarked") == 1;
				data.memo = str(c, "Memo");
				data.update = str(c, "datUpdate");
				data.type = type;
				list.add(data);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** Sets the like of an abstract (type 0). */
	public void writeLikeAtNo(int no, boolean liked, String dateTime, int type) {
		ContentValues values = new ContentValues();
		values.put("IsLiked", liked ? 1 : 0);
		values.put("datUpdate", dateTime);
		upsert("tblLike", values, "No=? AND Type=?", args(no, type), key(no, type));
	}

	/** Records when the abstract was last shown. */
	public void updateAbstractBrowseHistory(int abstractNo, String dateTime) {
		ContentValues values = new ContentValues();
		values.put("datBrowse", dateTime);
		ContentValues key = new ContentValues();
		key.put("AbstractNo", abstractNo);
		// One row per abstract; showing it again overwrites the time.
		upsert("tblBrowseHistory", values, "AbstractNo=?", args(abstractNo), key);
	}

	/** The person's bookmark row (0 or 1 element); with onlyBookmarked only while it is turned on. */
	public synchronized List<PersonBookmarkInfo> selectPersonBookmark(String personName, boolean onlyBookmarked) {
		ArrayList<PersonBookmarkInfo> list = new ArrayList<PersonBookmarkInfo>();
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery("SELECT * FROM tblPersonBookmark WHERE PersonName=?" + (onlyBookmarked ? " AND IsBookmarked=1" : ""), args(personName))) {
			if (c.moveToFirst()) {
				PersonBookmarkInfo info = new PersonBookmarkInfo();
				info.bookmarked = num(c, "IsBookmarked");
				info.mMemo = str(c, "Memo");
				list.add(info);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** Sets the person's bookmark and its update time, keeping the memo. */
	public void updatePersonBookmark(String personName, boolean isBookmarked, String dateTime) {
		ContentValues values = new ContentValues();
		values.put("IsBookmarked", isBookmarked ? 1 : 0);
		values.put("datUpdate", dateTime);
		upsert("tblPersonBookmark", values, "PersonName=?", args(personName), personKey(personName));
	}

	/** Sets the person's memo and its update time, keeping the bookmark. */
	public void updatePersonMemo(String personName, String memo, String dateTime) {
		ContentValues values = new ContentValues();
		values.put("Memo", memo);
		values.put("datUpdate", dateTime);
		upsert("tblPersonBookmark", values, "PersonName=?", args(personName), personKey(personName));
	}

	private static ContentValues personKey(String personName) {
		ContentValues key = new ContentValues();
		key.put("PersonName", personName);
		return key;
	}

	/** Every person bookmark row, for the server sync. */
	public synchronized ArrayList<PersonBookmarkData> bookmarkDatasPerson() {
		ArrayList<PersonBookmarkData> list = new ArrayList<PersonBookmarkData>();
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery("SELECT * FROM tblPersonBookmark ORDER BY PersonName", null)) {
			while (c.moveToNext()) {
				PersonBookmarkData data = new PersonBookmarkData();
				data.personName = str(c, "PersonName");
				data.turnOn = num(c, "IsBookmarked") == 1;
				data.memo = str(c, "Memo");
				data.update = str(c, "datUpdate");
				list.add(data);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** Whether the user database file exists. */
	public boolean existUserInfoDataBase() {
		return userFile().exists();
	}

	/** Links a bookmark (type 0 abstract, 1 session, 2 own entry) to a calendar event. */
	public synchronized void SyncScheduleAdd(int no, String syncId, int type, String calendarId) {
		SQLiteDatabase db = openUser();
		try {
			ContentValues values = new ContentValues();
			values.put("Bookmark_No", no);
			values.put("BookmarkType", type);
			values.put("SyncID", syncId);
			// null becomes "" because CalendarID is NOT NULL and part of the key.
			values.put("CalendarID", calendarId == null ? "" : calendarId);
			// REPLACE swaps an existing link with the same bookmark, type and calendar for the new
			// event id.
			db.insertWithOnConflict("tblSyncSchedule", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/** Drops the bookmark's device calendar link (CalendarAdapter); the linked Google calendar's stays for its sync. */
	public synchronized void SyncScheduleDelete(int no, int type) {
		SQLiteDatabase db = openUser();
		try {
			// Matches every link whose CalendarID differs from the id in the preferences.
			db.delete("tblSyncSchedule", "Bookmark_No=? AND BookmarkType=? AND CalendarID<>?", args(no, type, googleCalendarId()));
		} finally {
			db.close();
		}
	}

	/** Drops the bookmark's link to the calendar calendarId (the Google sync). */
	public synchronized void SyncScheduleDelete(int no, int type, String calendarId) {
		SQLiteDatabase db = openUser();
		try {
			db.delete("tblSyncSchedule", "Bookmark_No=? AND BookmarkType=? AND CalendarID=?", args(no, type, calendarId));
		} finally {
			db.close();
		}
	}

	/** The device calendar event id linked to the bookmark (CalendarAdapter), "" when none. */
	public String getSyncIDAtBookmarkNo(int no, int type) {
		return selectUserString("SELECT SyncID FROM tblSyncSchedule WHERE Bookmark_No=? AND BookmarkType=? AND CalendarID<>?", args(no, type, googleCalendarId()));
	}

	/** The event id of the calendar calendarId linked to the bookmark (the Google calendar's), "" when none. */
	public String getSyncIDAtBookmarkNo(int no, int type, String calendarId) {
		return selectUserString("SELECT SyncID FROM tblSyncSchedule WHERE Bookmark_No=? AND BookmarkType=? AND CalendarID=?", args(no, type, calendarId));
	}

	/** The Google calendar linked in Settings ("" when none); every other link is the device calendar's. */
	private String googleCalendarId() {
		// Read on every call, so a change in Settings applies at once.
		return mContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getString("CalendarID", "");
	}

	public synchronized ArrayList<SyncScheduleData> getScheduleAll() {
		ArrayList<SyncScheduleData> list = new ArrayList<SyncScheduleData>();
		SQLiteDatabase db = openUser();
		try (Cursor c = db.rawQuery("SELECT * FROM tblSyncSchedule", null)) {
			while (c.moveToNext()) {
				SyncScheduleData data = new SyncScheduleData();
				data.Bookmark_No = num(c, "Bookmark_No");
				data.BookmarkType = num(c, "BookmarkType");
				data.SyncID = str(c, "SyncID");
				data.CalendarID = str(c, "CalendarID");
				list.add(data);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** The user's own schedule entries (type 2) by start time. */
	public synchronized ArrayList<MyScaduleData> MyScaduleGet() {
		ArrayList<MyScaduleData> list = new ArrayList<MyScaduleData>();
		SQLiteDatabase db = openUser();
		// StartDate sorts as text.
		try (Cursor c = db.rawQuery("SELECT * FROM tblMySchedule ORDER BY StartDate", null)) {
			while (c.moveToNext()) {
				MyScaduleData data = new MyScaduleData();
				data.nNo = num(c, "No");
				data.mTitle = str(c, "Title");
				data.mStatDate = str(c, "StartDate");
				data.mEndDate = str(c, "EndDate");
				data.nRoomNo = num(c, "RoomNo");
				data.mRoomName = str(c, "RoomName");
				// Type 2 matches BookmarkType 2 in tblSyncSchedule.
				data.nBookMarkType = 2;
				list.add(data);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** Stores the news items (a known number is replaced, its read mark kept); true when any was stored. */
	public synchronized boolean setInformationData(ArrayList<InformationData> list) {
		boolean stored = false;
		SQLiteDatabase db = openUser();
		try {
			for (InformationData data : list) {
				ContentValues values = new ContentValues();
				values.put("Title", data.mTitle);
				values.put("Text", data.mText);
				values.put("datUpdate", data.cUpDate);
				// An update keeps IsRead; a new number is inserted unread, with the default 0.
				if (db.update("tblInformation", values, "InfoNo=?", args(data.mInfoNo)) == 0) {
					values.put("InfoNo", data.mInfoNo);
					db.insert("tblInformation", null, values);
				}
				// This is set for every item, so the result is true whenever the list is not
				// empty.
				stored = true;
			}
		} finally {
			db.close();
		}
		return stored;
	}

	/** The news items, oldest first: all of them, or only the unread ones (false). */
	public synchronized ArrayList<InformationData> selectInformationData(boolean all) {
		ArrayList<InformationData> list = new ArrayList<InformationData>();
		SQLiteDatabase db = openUser();
		// datUpdate sorts as text, and InfoNo breaks ties.
		try (Cursor c = db.rawQuery("SELECT * FROM tblInformation" + (all ? "" : " WHERE IsRead=0") + " ORDER BY datUpdate, InfoNo", null)) {
			while (c.moveToNext()) {
				InformationData data = new InformationData();
				data.mInfoNo = num(c, "InfoNo");
				data.mTitle = str(c, "Title");
				data.mText = str(c, "Text");
				data.cUpDate = str(c, "datUpdate");
				list.add(data);
			}
		} catch (RuntimeException e) {
			// tables not created yet
		} finally {
			db.close();
		}
		return list;
	}

	/** Marks a news item read. */
	public synchronized void setInformationRead(int infoNo) {
		SQLiteDatabase db = openUser();
		try {
			ContentValues values = new ContentValues();
			values.put("IsRead", 1);
			// An unknown number changes nothing.
			db.update("tblInformation", values, "InfoNo=?", args(infoNo));
		} finally {
			db.close();
		}
	}
}
