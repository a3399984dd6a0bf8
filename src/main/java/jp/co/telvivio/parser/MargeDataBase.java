package jp.co.telvivio.parser;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.draderel.jses.SocietyApplication;

/**
 * Merges the bookmarks and memos the server sync returns into the current language's user database: for each
 * item the side with the newer update time ("yyyy/MM/dd HH:mm:ss") wins.
 */
public class MargeDataBase {

	private static DatabaseManager getDatabase(Context context) {
		// The application context must be a SocietyApplication. The current language picks which
		// database is merged.
		SocietyApplication app = (SocietyApplication) context.getApplicationContext();
		if (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) {
			return app.getDatabaseManager();
		}
		return app.getDatabaseManagerEn();
	}

	/** Whether the server's time is later than the local one (a missing or unreadable local time is the oldest). */
	private static boolean isNewer(String server, String local) {
		// SimpleDateFormat is not safe to share between threads, so a new one is made for each
		// call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		try {
			// Only a null or empty local time counts as oldest. An unreadable time on either side
			// throws ParseException and keeps the local entry. Equal times are not newer, so the
			// local entry also stays.
			return local == null || local.length() == 0 || format.parse(server).after(format.parse(local));
		} catch (ParseException e) {
			return false;
		}
	}

	/** Abstract (type 0) or session (type 1) bookmarks from the server. */
	public static void perse(ArrayList<BookmarkData> list, Context context, int type) {
		DatabaseManager db = getDatabase(context);
		if (db == null || list == null) {
			return;
		}
		// The local entries are keyed by number. If the database has duplicates, the last one read
		// wins.
		HashMap<Integer, BookmarkData> local = new HashMap<Integer, BookmarkData>();
		for (BookmarkData data : db.bookmarkDatasWithType(type)) {
			local.put(data.no, data);
		}
		for (BookmarkData data : list) {
			BookmarkData mine = local.get(data.no);
			// Items missing locally are always written.
			if (mine == null || isNewer(data.update, mine.update)) {
				db.writeBookmarkAtNo(data.no, data.turnOn, data.memo, data.update, type);
				// The bookmark and the memo are both written with the server's update time, so the
				// next merge compares against it.
				db.writeMemoAtNo(data.no, data.memo, data.update, type);
				if (type == 1) {
					// the session page reads a session's memo here
					context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putString("SessionSave" + data.no, data.memo).commit();
				}
			}
		}
	}

	/** Person bookmarks from the server. */
	public static void MargeDatabasePerson(Context context, ArrayList<PersonBookmarkData> list) {
		DatabaseManager db = getDatabase(context);
		if (db == null || list == null) {
			return;
		}
		// Person bookmarks are keyed by person name rather than by a number.
		HashMap<String, PersonBookmarkData> local = new HashMap<String, PersonBookmarkData>();
		for (PersonBookmarkData data : db.bookmarkDatasPerson()) {
			local.put(data.personName, data);
		}
		for (PersonBookmarkData data : list) {
			PersonBookmarkData mine = local.get(data.personName);
			if (mine == null || isNewer(data.update, mine.update)) {
				db.updatePersonBookmark(data.personName, data.turnOn, data.update);
				db.updatePersonMemo(data.personName, data.memo, data.update);
			}
		}
	}
}
