package jp.co.telvivio.endoscopic.society.database;

import android.content.Context;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** DatabaseManager for the English conference: ConferenceDB_<no>_en., ExhibitorDB_<no>_en.sql, JamsUserData_en_<no>.sql. */
public class DatabaseManagerEn extends DatabaseManager {

	/** User database file name of the English society looked up last (set by SocietyApplication). */
	public static String dUserInfoDataBaseName;

	/**
	 * The language is always LanguageManager.LANGUAGE_US, so callers pass only the file name and
	 * society number.
	 */
	public DatabaseManagerEn(Context context, String fileName, int societyNo) {
		super(context, fileName, societyNo, LanguageManager.LANGUAGE_US);
	}
}
