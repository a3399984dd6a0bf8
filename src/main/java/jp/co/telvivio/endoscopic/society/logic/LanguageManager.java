/*
 * Stores the Japanese or English choice as a string in "PREFERENCES_FILE" under a key built from
 * the selected society numbers, and reads it back as a string, an int constant or a LanguageType.
 * Every accessor builds the key the same way, so a value written for one selection is read back
 * for that same selection.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * 言語情報を保持するクラス
 *
 */
public class LanguageManager {
	/** 日本語 */
	public static final int LANGUAGE_JP = 0;
	/** 英語 */
	public static final int LANGUAGE_US = 1;

	/** 言語 */
	public enum LanguageType {
		/** 日本語 */
		LANGUAGE_JP,
		/** 英語 */
		LANGUAGE_US
	}

	/**
	 * 日本語または英語の取得
	 */
	public static String getLanguageString(Context context) {

		ArrayList<?> societyList = SettingManager.getSelectSocietyNoList(context);

		// A list of [12] gives "LANGUAGE_TYPE_12" and [12, 15] gives "LANGUAGE_TYPE_12_15".
		// Entries after the second are ignored, an empty list throws IndexOutOfBoundsException,
		// and a missing value reads as "0", which is Japanese.
		String key = societyList.size()  > 1 ? String.format("LANGUAGE_TYPE_%d_%d", societyList.get(0),societyList.get(1)) : String.format("LANGUAGE_TYPE_%d",societyList.get(0));

		return context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE)
			.getString(key, "0");
	}

	/**
	 * 日本語または英語の取得
	 *
	 * @return 0:日本語 1:英語
	 */
	public static int getLanguage(Context context) {
		// Throws NumberFormatException if the stored value is not an integer string.
		return Integer.parseInt(getLanguageString(context));
	}

	/**
	 * 日本語または英語の取得
	 */
	public static LanguageType getLanguageType(Context context) {
		LanguageType language = LanguageType.LANGUAGE_JP;

		int flag = 0;

		ArrayList<?> societyList = SettingManager.getSelectSocietyNoList(context);

		String key = societyList.size()  > 1 ? String.format("LANGUAGE_TYPE_%d_%d", societyList.get(0),societyList.get(1)) : String.format("LANGUAGE_TYPE_%d",societyList.get(0));

		String value =
			context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE)
			.getString(key, "0");


		flag=Integer.valueOf(value);
		// Values other than 0 and 1 fall back to Japanese rather than failing.
		switch (flag) {
		case LANGUAGE_JP:
			language=LanguageType.LANGUAGE_JP;
			break;
		case LANGUAGE_US:
			language=LanguageType.LANGUAGE_US;
			break;

		default:
			language = LanguageType.LANGUAGE_JP;
			break;
		}

		return language;
	}

	/**
	 * 日本語または英語の設定
	 *
	 * @param value 0:日本語 1:英語
	 */
	public static void setLanguageString(Context context, String value) {

		ArrayList<?> societyList = SettingManager.getSelectSocietyNoList(context);

		String key = societyList.size()  > 1 ? String.format("LANGUAGE_TYPE_%d_%d", societyList.get(0),societyList.get(1)) : String.format("LANGUAGE_TYPE_%d",societyList.get(0));

		SharedPreferences.Editor e = context.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit();
		e.putString(key, value);
		// commit writes synchronously, so a read that follows sees the new value.
		e.commit();
	}

	/**
	 * 言語フラグの取得
	 */
	public static Boolean isLanguageString(Context context) {
		// Reads the default preferences file rather than "PREFERENCES_FILE", is not keyed by
		// society, and returns false when the flag is unset.
		SharedPreferences shared_pref  = PreferenceManager.getDefaultSharedPreferences(context);
	    return shared_pref.getBoolean("Lang_Flg", false);
	}
}
