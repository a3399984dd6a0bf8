/*
 * Typed getters and setters over the PREFERENCES_FILE shared preferences. Most keys end in a
 * society number, so each society keeps its own update dates, login flags and database size.
 * Passwords are keyed by the selected society and an index. The society list is a comma-separated
 * string in which the position stands for the language id, and getSelectSocietyNo picks the entry
 * for the current language. Every setter writes synchronously with commit.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * 設定値を保持するクラス (PREFERENCES_FILE)
 *
 * 学会番号の一覧は「日本語番号,英語番号」の順で保存する。未選択のときは基本学会 367。
 */
public class SettingManager {
	/** 基本学会番号 */
	public static final int BASE_SOCIETY_NO = 367;
	/** 更新日時の初期値 */
	private static final String FIRST_DATE = "1900/01/01 00:00:00";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
	}

	/**
	 * 選択中の学会番号の一覧 (LanguageManager を呼ばないこと)
	 */
	public static ArrayList<Integer> getSelectSocietyNoList(Context context) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Blank entries are skipped, so "" or ",," gives an empty list. For example, "367,368"
		// gives [367, 368]. An entry that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		for (String no : getPreferences(context).getString("SOCIETY_NOS", "").split(",")) {
			if (no.trim().length() > 0) {
				list.add(Integer.valueOf(no.trim()));
			}
		}
		// An empty result falls back to BASE_SOCIETY_NO, so callers always get at least one entry.
		if (list.isEmpty()) {
			list.add(BASE_SOCIETY_NO);
		}
		return list;
	}

	public static void setSocietyNos(String societyNos, Context context) {
		// The string is stored as given and is parsed again on each read by
		// getSelectSocietyNoList, for example "367,368".
		getPreferences(context).edit().putString("SOCIETY_NOS", societyNos).commit();
	}

	/**
	 * 現在の言語の学会番号
	 */
	public static int getSelectSocietyNo(Context context) {
		ArrayList<Integer> list = getSelectSocietyNoList(context);
		// With one entry, every language uses it. With two or more, the language id indexes the
		// list: "367,368" with language id 1 gives 368. An id at or past the list size throws
		// IndexOutOfBoundsException.
		return list.size() > 1 ? list.get(LanguageManager.getLanguage(context)) : list.get(0);
	}

	/**
	 * 言語ごとの学会番号 (無いときは 0)
	 */
	public static int getSelectSocietyNoAtLanguageId(int languageId, Context context) {
		ArrayList<Integer> list = getSelectSocietyNoList(context);
		// Unlike getSelectSocietyNo, an id past the end gives 0. For example, id 1 with only the
		// fallback base society stored gives 0.
		return languageId < list.size() ? list.get(languageId) : 0;
	}

	public static boolean getFastLogin(int societyNo, Context context) {
		// Defaults to true for a society that has no stored value.
		return getPreferences(context).getBoolean("FAST_LOGIN_" + societyNo, true);
	}

	public static void setFastLogin(int societyNo, boolean value, Context context) {
		getPreferences(context).edit().putBoolean("FAST_LOGIN_" + societyNo, value).commit();
	}

	public static String getUpdateDates(int societyNo, Context context) {
		// A society with no stored date gets FIRST_DATE, which has the same yyyy/MM/dd HH:mm:ss
		// form as StringConverter.convertDetailStringFromCalendar.
		return getPreferences(context).getString("UPDATE_DATE_" + societyNo, FIRST_DATE);
	}

	public static void setUpdateDates(String date, int societyNo, Context context) {
		getPreferences(context).edit().putString("UPDATE_DATE_" + societyNo, date).commit();
	}

	public static String getExhibitorUpdateDates(int societyNo, Context context) {
		return getPreferences(context).getString("EXHIBITOR_UPDATE_DATE_" + societyNo, FIRST_DATE);
	}

	public static void setExhibitorUpdateDates(String date, int societyNo, Context context) {
		getPreferences(context).edit().putString("EXHIBITOR_UPDATE_DATE_" + societyNo, date).commit();
	}

	public static String getInformationDates(int societyNo, Context context) {
		return getPreferences(context).getString("INFORMATION_DATE_" + societyNo, FIRST_DATE);
	}

	public static void setInformationDates(String date, int societyNo, Context context) {
		getPreferences(context).edit().putString("INFORMATION_DATE_" + societyNo, date).commit();
	}

	public static boolean getInfomationFast(int societyNo, Context context) {
		return getPreferences(context).getBoolean("INFORMATION_FAST_" + societyNo, true);
	}

	public static void setInfomationFast(int societyNo, boolean value, Context context) {
		getPreferences(context).edit().putBoolean("INFORMATION_FAST_" + societyNo, value).commit();
	}

	/**
	 * ログイン状態 (学会区分ごと、未ログインは "")
	 */
	public static String getPassword(int societyIndex, Context context) {
		// The key includes the currently selected society number, so a change of language or
		// society reads a different value. Society 367 with index 0 reads PASSWORD_367_0.
		return getPreferences(context).getString("PASSWORD_" + getSelectSocietyNo(context) + "_" + societyIndex, "");
	}

	public static void setPassword(String value, int societyIndex, Context context) {
		getPreferences(context).edit().putString("PASSWORD_" + getSelectSocietyNo(context) + "_" + societyIndex, value).commit();
	}

	public static boolean getLanguageLogin(int societyNo, Context context) {
		// Defaults to false for a society with no stored value.
		return getPreferences(context).getBoolean("LANGUAGE_LOGIN_" + societyNo, false);
	}

	public static void setLanguageLogin(int societyNo, boolean value, Context context) {
		getPreferences(context).edit().putBoolean("LANGUAGE_LOGIN_" + societyNo, value).commit();
	}

	public static boolean getPersonBookmarkFast(Context context) {
		// One flag for the whole app, not per society; it defaults to false.
		return getPreferences(context).getBoolean("PERSON_BOOKMARK_FAST", false);
	}

	public static void setPersonBookmarkFast(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("PERSON_BOOKMARK_FAST", value).commit();
	}

	/**
	 * ダウンロードする学会データベースの大きさ (言語の学会番号ごと、既定 0)
	 */
	public static long getSqlFileSize(int societyNo, Context context) {
		// Returns 0 when no size has been stored for that society number.
		return getPreferences(context).getLong("SQL_FILE_SIZE_" + societyNo, 0);
	}

	public static void setSqlFileSize(long size, int societyNo, Context context) {
		getPreferences(context).edit().putLong("SQL_FILE_SIZE_" + societyNo, size).commit();
	}
}
